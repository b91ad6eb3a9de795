/*
 * Talks to the licence server over HttpURLConnection. It posts licence activation and validation,
 * uploads the car status, polls and reports remote commands, reads the release feed, and streams a
 * release file to disk while hashing it. Each call moves to Dispatchers.IO, opens one connection,
 * sets timeouts and headers, and writes any body. It then reads the status and a capped body, and
 * disconnects in finally. post runs its result through LicenceProtocol.classify, the other server
 * calls hand back a RawAnswer, and download returns a Download; calls share only the constants and
 * the base URL.
 */
package dev.landarex.licence

import android.util.Log
import dev.landarex.BuildConfig
import dev.landarex.core.carstatus.CarStatusProtocol
import dev.landarex.core.licence.LicenceProtocol
import dev.landarex.core.licence.ServerAnswer
import dev.landarex.core.net.ServerUrls
import dev.landarex.core.remote.RemoteProtocol
import dev.landarex.core.update.UpdateFeed
import dev.landarex.core.update.UpdateVerification
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Client HTTP du serveur de licence : activation et validation de la licence, télécommande (sondage
 * des ordres et compte rendu), relevé de bord, flux des versions et téléchargement d'un artéfact.
 *
 * Chaque appel ouvre sa propre connexion, attend sa réponse et la ferme.
 *
 * [usable] dit si l'URL du serveur de ce build peut servir.
 */
class LicenceClient {

    /**
     * This getter has no backing field, so the URL is recomputed on every read. Each endpoint path
     * is joined onto it through LicenceProtocol.url.
     */
    val baseUrl: String get() = ServerUrls.of("licence", BuildConfig.LICENSE_SERVER_URL)

    /**
     * This is also a getter, so the URL is re-checked on each call. post, remotePost,
     * getLatestRelease and postCarStatus return null before opening anything when it is false,
     * while download never consults it.
     */
    val usable: Boolean get() = LicenceProtocol.mayUse(baseUrl, false)

    /**
     * @return la réponse classée par [LicenceProtocol], ou null si l'URL n'est pas utilisable ou si le
     *   serveur n'a pas répondu.
     */
    private suspend fun post(path: String, body: String): ServerAnswer? = withContext(Dispatchers.IO) {
        // The check comes first, so a build whose server URL may not be used makes no network
        // attempt for this call.
        if (!usable) {
            Log.w(TAG, "the licence server URL of this build is not one it may use")
            return@withContext null
        }
        val started = System.currentTimeMillis()
        // openConnection does not connect yet. Only an IOException from building the connection is
        // caught here, and the caller gets null just as for an unreachable server.
        val connection = try {
            URL(LicenceProtocol.url(baseUrl, path)).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            Log.w(TAG, "licence call $path could not be opened: ${e.javaClass.simpleName}")
            return@withContext null
        }
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            connection.doOutput = true
            // Redirects are not followed, so a 3xx status reaches classify as it is.
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", LicenceProtocol.userAgent("1.1.30", 47))
            // The stream is closed by use before responseCode is read.
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

            // Reading responseCode waits for the server. A timeout or reset here throws
            // IOException, which falls to the catch below and gives null.
            val status = connection.responseCode
            // Bodies of 2xx responses come from inputStream, and all other statuses from
            // errorStream, which may be null and then leaves rendered null. Any failure while
            // reading also yields null, so the status is still classified. The whole text is read
            // first and only then cut to MAX_BODY_CHARS characters.
            val rendered = try {
                (if (status in SUCCESS) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()
                    ?.use { it.readText().take(MAX_BODY_CHARS) }
            } catch (e: Throwable) {
                null
            }
            // Example: a 403 with an error text is passed as (403, that text), and a 500 with no
            // errorStream is passed as (500, null).
            val answer = LicenceProtocol.classify(status, rendered)
            Log.i(TAG, "licence call $path answered $status in ${System.currentTimeMillis() - started} ms")
            answer
        } catch (e: IOException) {
            Log.w(TAG, "licence call $path reached no answer: ${e.javaClass.simpleName}")
            null
        } finally {
            // This runs on every path once the connection object exists, including the IOException
            // catch.
            connection.disconnect()
        }
    }

    /**
     * Appel de la télécommande : le même tuyau, une autre adresse, et un jeton en en-tête. Le corps de
     * la réponse revient brut.
     *
     * @param body null envoie un corps vide.
     * @param readTimeoutMs délai de lecture propre à l'appel.
     */
    private suspend fun remotePost(
        path: String,
        token: String,
        body: String?,
        readTimeoutMs: Int,
    ): RawAnswer? = withContext(Dispatchers.IO) {
        if (!usable) {
            Log.w(TAG, "the licence server URL of this build is not one it may use")
            return@withContext null
        }
        val started = System.currentTimeMillis()
        val connection = try {
            URL(LicenceProtocol.url(baseUrl, path)).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            Log.d(TAG, "remote call could not be opened: ${e.javaClass.simpleName}")
            return@withContext null
        }
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            // Apart from the token header, this is the only difference from post: 20 000 ms for
            // command results, 40 000 ms for the poll.
            connection.readTimeout = readTimeoutMs
            connection.doOutput = true
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            // RemoteProtocol builds the header from the token, and the token is never written to
            // the log here.
            connection.setRequestProperty("Authorization", RemoteProtocol.authorization(token))
            connection.setRequestProperty("User-Agent", LicenceProtocol.userAgent("1.1.30", 47))
            connection.outputStream.use {
                // A null body is sent as zero bytes, still under the JSON Content-Type.
                val text = body.orEmpty()
                it.write(text.toByteArray(Charsets.UTF_8))
            }

            val status = connection.responseCode
            val rendered = try {
                (if (status in SUCCESS) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.use { it.readText().take(MAX_BODY_CHARS) }
            } catch (e: Throwable) {
                null
            }
            Log.d(TAG, "remote call $path answered $status in ${System.currentTimeMillis() - started} ms")
            // Nothing is classified here. Retry-After is passed through as the raw header string,
            // or null when the response lacks it.
            RawAnswer(
                status = status,
                body = rendered,
                retryAfter = connection.getHeaderField("Retry-After"),
            )
        } catch (e: IOException) {
            Log.d(TAG, "remote call $path reached no answer: ${e.javaClass.simpleName}")
            null
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Both licence calls share post and differ only by path. A null result means no usable URL or
     * no answer at all, not a refusal by the server.
     */
    suspend fun activate(body: String): ServerAnswer? = post("/api/v1/license/activate", body)

    suspend fun validate(body: String): ServerAnswer? = post("/api/v1/license/validate", body)

    /**
     * Réponse brute d'un appel : le statut, le corps (tronqué, null s'il n'a pas pu être lu) et
     * l'en-tête Retry-After s'il y en a un.
     */
    data class RawAnswer(val status: Int, val body: String?, val retryAfter: String?) {
        // Seul le statut apparaît dans le texte.
        override fun toString(): String = "RawAnswer($status)"
    }

    /**
     * Rapatrie un artéfact dans [into] et en calcule l'empreinte SHA-256.
     *
     * L'en-tête d'autorisation n'y va que si l'URL est sur le serveur de la licence.
     *
     * La lecture s'arrête à la fin du flux, ou dès que plus de [expectedSize] octets sont arrivés.
     */
    suspend fun download(
        url: String,
        token: String?,
        into: File,
        expectedSize: Long,
        onProgress: (Long) -> Unit,
    ): Download = withContext(Dispatchers.IO) {
        // There is no usable check here: the URL comes from the caller, and baseUrl only decides
        // whether the token header is sent.
        val started = System.currentTimeMillis()
        val connection = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            Log.i(TAG, "release download could not be opened: ${e.javaClass.simpleName}")
            return@withContext Download.Failed(null)
        }
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            // Only downloads follow redirects. Success requires the final status to be exactly
            // 200.
            connection.instanceFollowRedirects = true
            connection.useCaches = false
            // The token is attached only when UpdateFeed.sameServer matches the URL against
            // baseUrl. A null token sends no header in either case.
            if (token != null && UpdateFeed.sameServer(url, baseUrl)) {
                connection.setRequestProperty("Authorization", UpdateFeed.authorization(token))
            }
            connection.setRequestProperty("User-Agent", LicenceProtocol.userAgent("1.1.30", 47))

            val status = connection.responseCode
            // Any status other than 200, including 204 or 206, gives Failed with that status. A
            // null status in Failed means no HTTP status was obtained.
            if (status != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "release download answered $status")
                return@withContext Download.Failed(status)
            }

            val sha256 = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(DOWNLOAD_BUFFER)
            var total = 0L
            connection.inputStream.use { input ->
                into.outputStream().use { output ->
                    while (total <= expectedSize) {
                        // Cancellation throws CancellationException, which the IOException catch
                        // does not take. It propagates after finally disconnects, and the bytes
                        // already written stay in into.
                        coroutineContext.ensureActive() // l'appel peut être annulé en route
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        // The hash takes exactly the bytes written, so the digest covers the file
                        // content up to total.
                        sha256.update(buffer, 0, n)
                        total += n
                        // onProgress runs on the IO dispatcher after each chunk and receives the
                        // running byte count.
                        onProgress(total)
                    }
                }
            }
            Log.i(TAG, "release download: $total bytes in ${System.currentTimeMillis() - started} ms")
            // digest() is taken once, after both streams are closed, and UpdateVerification.hex
            // renders it as text.
            Download.Done(total, UpdateVerification.hex(sha256.digest()))
        } catch (e: IOException) {
            Log.i(TAG, "release download stopped: ${e.javaClass.simpleName}")
            // A read timeout or broken stream mid-download also lands here, leaving whatever was
            // written in into.
            Download.Failed(null)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Done carries the byte count and hex digest. Failed carries the HTTP status when one was
     * received, else null.
     */
    sealed interface Download {
        data class Done(val bytes: Long, val sha256: String) : Download
        data class Failed(val status: Int?) : Download
    }

    /** Réponse brute du flux : le corps revient tel quel, sans être décodé. */
    suspend fun getLatestRelease(token: String?): RawAnswer? = withContext(Dispatchers.IO) {
        if (!usable) {
            Log.w(TAG, "the licence server URL of this build is not one it may use")
            return@withContext null
        }
        val started = System.currentTimeMillis()
        val connection = try {
            URL(LicenceProtocol.url(baseUrl, "/api/v1/app/releases/latest"))
                .openConnection() as HttpURLConnection
        } catch (e: IOException) {
            Log.d(TAG, "release feed could not be opened: ${e.javaClass.simpleName}")
            return@withContext null
        }
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            // As in the other server calls, a 3xx comes back as its own status instead of being
            // followed.
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.setRequestProperty("Accept", "application/json")
            // Sans jeton, l'appel part sans en-tête d'autorisation.
            if (token != null) {
                // The feed uses UpdateFeed's header, as download does. The car status call uses
                // CarStatusProtocol and the command calls use RemoteProtocol.
                connection.setRequestProperty("Authorization", UpdateFeed.authorization(token))
            }
            connection.setRequestProperty("User-Agent", LicenceProtocol.userAgent("1.1.30", 47))

            val status = connection.responseCode
            val body = try {
                (if (status in SUCCESS) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()
                    ?.use { it.readText().take(MAX_BODY_CHARS) }
            } catch (e: Throwable) {
                null
            }
            Log.i(TAG, "release feed answered $status in ${System.currentTimeMillis() - started} ms")
            // retryAfter is always null for the feed, since its header is not read.
            RawAnswer(status, body, null)
        } catch (e: IOException) {
            Log.i(TAG, "release feed reached no answer: ${e.javaClass.simpleName}")
            null
        } finally {
            connection.disconnect()
        }
    }

    /** Remonte le relevé de bord et rend la réponse brute du serveur. */
    suspend fun postCarStatus(token: String, body: String): RawAnswer? = withContext(Dispatchers.IO) {
        if (!usable) {
            Log.w(TAG, "the licence server URL of this build is not one it may use")
            return@withContext null
        }
        val started = System.currentTimeMillis()
        val connection = try {
            URL(LicenceProtocol.url(baseUrl, "/api/v1/car/status")).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            Log.d(TAG, "car status upload could not be opened: ${e.javaClass.simpleName}")
            return@withContext null
        }
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            connection.doOutput = true
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            // Apart from this header and its fixed path, the upload follows remotePost: the body
            // is read capped, and Retry-After is passed back raw.
            connection.setRequestProperty("Authorization", CarStatusProtocol.authorization(token))
            connection.setRequestProperty("User-Agent", LicenceProtocol.userAgent("1.1.30", 47))
            connection.outputStream.use {
                it.write(body.toByteArray(Charsets.UTF_8))
            }

            val status = connection.responseCode
            val answer = try {
                (if (status in SUCCESS) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.use { it.readText().take(MAX_BODY_CHARS) }
            } catch (e: Throwable) {
                null
            }
            Log.d(TAG, "car status upload answered $status in ${System.currentTimeMillis() - started} ms")
            RawAnswer(
                status = status,
                body = answer,
                retryAfter = connection.getHeaderField("Retry-After"),
            )
        } catch (e: IOException) {
            Log.d(TAG, "car status upload reached no answer: ${e.javaClass.simpleName}")
            null
        } finally {
            connection.disconnect()
        }
    }

    /** Rend compte de ce qu'un ordre a donné, au chemin [path]. */
    suspend fun postCommandResult(token: String, path: String, body: String): RawAnswer? =
        remotePost(path, token, body, READ_TIMEOUT_MS)

    /** Interroge la file des ordres, avec un délai de lecture plus long. */
    suspend fun postCommandsPoll(token: String): RawAnswer? =
        remotePost("/api/v1/car/commands/poll", token, body = null, POLL_READ_TIMEOUT_MS)

    /**
     * These constants are shared by every call in the class.
     */
    private companion object {

        const val TAG = "DriveLab.licence"

        const val CONNECT_TIMEOUT_MS = 15_000

        const val READ_TIMEOUT_MS = 20_000

        // This timeout is used only for the commands poll, and it is twice READ_TIMEOUT_MS.
        const val POLL_READ_TIMEOUT_MS = 40_000

        // Each read call takes at most 65 536 bytes.
        const val DOWNLOAD_BUFFER = 64 * 1024

        // This is a count of characters for String.take, not bytes, and it is applied after the
        // full body has been read.
        const val MAX_BODY_CHARS = 64 * 1024

        // This inclusive range decides which stream a body is read from. download instead requires
        // exactly 200.
        val SUCCESS = 200..299
    }
}
