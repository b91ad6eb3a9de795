package dev.landarex.assistant

import android.util.Log
import dev.landarex.core.ai.PremiumHttp
import dev.landarex.core.ai.PremiumTransport
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Sends assistant requests to the premium server over `HttpURLConnection`, one blocking
 * exchange per call on a background pool.
 */
class PremiumHttpClient(
  private val baseUrl: () -> String,
  private val token: () -> String?,
  private val userAgent: String,
) : PremiumTransport {
  /** Daemon threads, so a pending call never keeps the process alive. */
  private val pool = Executors.newCachedThreadPool { Thread(it, "premium-http").apply { isDaemon = true } }

  private suspend fun post(path: String, contentType: String, body: ByteArray): PremiumHttp {
    // Without a token no request is made, and the caller gets NoAnswer.
    val jwt = token() ?: return PremiumHttp.NoAnswer(NO_TOKEN)
    return suspendCancellableCoroutine { resume ->
      // Disconnected on the pool when the caller cancels, so a cancelled call does not linger.
      val cancelled = AtomicReference<HttpURLConnection?>(null)
      pool.execute {
        val answer = exchange("${baseUrl()}$path", jwt, contentType, body, cancelled)
        // A cancelled caller is not resumed, and the answer is dropped.
        if (resume.isActive) resume.resume(answer)
      }
      // The disconnect runs on the pool rather than on the cancelling thread.
      resume.invokeOnCancellation { pool.execute { runCatching { cancelled.get()?.disconnect() } } }
    }
  }

  private fun exchange(
    url: String,
    jwt: String,
    contentType: String,
    body: ByteArray,
    cancelled: AtomicReference<HttpURLConnection?>,
  ): PremiumHttp {
    val connection = try {
      // A malformed URL or unknown protocol comes back as NoAnswer named after the exception, not
      // thrown.
      URL(url).openConnection() as HttpURLConnection
    } catch (e: IOException) {
      return PremiumHttp.NoAnswer(e.javaClass.simpleName)
    } catch (e: IllegalArgumentException) {
      return PremiumHttp.NoAnswer(e.javaClass.simpleName)
    }
    // Set before any I/O, so a cancel can break a blocking connect or read.
    cancelled.set(connection)
    return try {
      connection.requestMethod = "POST"
      connection.connectTimeout = TIMEOUT_MS
      connection.readTimeout = TIMEOUT_MS
      connection.doOutput = true
      connection.useCaches = false
      // Redirects are not followed, so a 3xx comes back as an Answer with that status.
      connection.instanceFollowRedirects = false
      // The length is known, so the body is streamed without buffering.
      connection.setFixedLengthStreamingMode(body.size)
      connection.setRequestProperty("Authorization", "Bearer $jwt")
      connection.setRequestProperty("Content-Type", contentType)
      connection.setRequestProperty("User-Agent", userAgent)
      connection.outputStream.use { it.write(body) }
      val status = connection.responseCode
      // The error stream can be null, and then the body is empty. Any status is an Answer, and
      // only I/O failures give NoAnswer.
      val stream = if (status in HTTP_SUCCESS) connection.inputStream else connection.errorStream
      PremiumHttp.Answer(status, stream?.use(::read) ?: ByteArray(0))
    } catch (e: IOException) {
      Log.d(TAG, "no answer: ${e.javaClass.simpleName}")
      PremiumHttp.NoAnswer(e.javaClass.simpleName)
    } finally {
      connection.disconnect()
    }
  }

  /** Reads the answer, stopping once about [MAX_ANSWER_BYTES] have been read. */
  private fun read(stream: InputStream): ByteArray {
    val out = ByteArrayOutputStream()
    val chunk = ByteArray(CHUNK_BYTES)
    // The limit is checked before each read, so one chunk can overshoot it. At 2,097,151 bytes, a
    // 16,384-byte read ends at 2,113,535.
    while (out.size() < MAX_ANSWER_BYTES) {
      val n = stream.read(chunk)
      if (n < 0) break
      out.write(chunk, 0, n)
    }
    return out.toByteArray()
  }

  // Text goes out as UTF-8 bytes, and the fixed length is the byte count, not the character count.
  override suspend fun hear(audio: ByteArray) =
    post("/api/v1/assistant/hear", "audio/L16; rate=16000", audio)

  override suspend fun compress(text: String) =
    post("/api/v1/assistant/compress", JSON, text.toByteArray(Charsets.UTF_8))

  override suspend fun turn(text: String) = post("/api/v1/assistant/turn", JSON, text.toByteArray(Charsets.UTF_8))

  override suspend fun speak(text: String) = post("/api/v1/assistant/speak", JSON, text.toByteArray(Charsets.UTF_8))

  private companion object {
    const val TAG = "PremiumHttp"
    const val NO_TOKEN = "no token"
    const val JSON = "application/json; charset=utf-8"
    val TIMEOUT_MS = 10_000
    const val CHUNK_BYTES = 16 * 1024

    const val MAX_ANSWER_BYTES = 2 * 1024 * 1024

    val HTTP_SUCCESS = 200..299
  }
}
