package dev.landarex.car

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log

import dev.landarex.core.net.ServerUrls
import dev.landarex.core.probe.DeviceDescriptor
import dev.landarex.core.support.SupportBundle
import dev.landarex.core.support.SupportOutcome

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads a support bundle to the support server and, on success, reads back the
 * short code the owner reads aloud or types.
 *
 * The multipart body is built here: a `meta` JSON field produced by
 * [SupportBundle.meta] and a `file` field carrying the diagnostics zip.
 *
 * Transport failures are caught, logged, and surfaced to the caller as a [Result]
 * with [SupportOutcome.NO_CONNECTION] instead of being raised.
 *
 * The install id lives in its own SharedPreferences file.
 */
class SupportSender(private val context: Context) {

    sealed interface Result {
        /** The server accepted the bundle; [code] is what the owner reads or types. */
        data class Sent(val code: String, val expiresAt: String?) : Result
        /**
         * statusCode is null when no HTTP response was obtained (TOO_LARGE, NO_CONNECTION) and
         * holds the status when the server answered.
         */
        data class Failed(val outcome: SupportOutcome, val statusCode: Int? = null) : Result
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("landarex.support", Context.MODE_PRIVATE)

    /** What the device reports about itself, for the bundle metadata and its header.
     *  `Build.VERSION.SDK_INT` is the API number. */
    fun device(): DeviceDescriptor = DeviceDescriptor(
        fingerprint = Build.FINGERPRINT ?: "unknown",
        model = Build.MODEL ?: "unknown",
        androidSdk = Build.VERSION.SDK_INT,
    )

    /** Builds the diagnostics zip from [diagnosticsDump] and uploads it. Safe to call
     *  on the main thread; does the work on [Dispatchers.IO]. */
    suspend fun send(diagnosticsDump: String, ownerNote: String?): Result =
        withContext(Dispatchers.IO) {
            // One timestamp is passed so every entry in the bundle carries the same time.
            val nowMillis = System.currentTimeMillis()
            val entries = SupportBundle.entries(
                diagnosticsDump,
                "47/1.1.30/v1.1.27-113-ga8441ac86a0c",
                device(),
                nowMillis,
            )
            // The size check below applies to the compressed zip, not to the raw dump.
            val zipBytes = zipOf(entries)

            // 20 MiB upload limit
            if (zipBytes.size > 20_971_520L) {
                // Nothing is sent and the install id is not read; 20 MiB is 20 × 1024 × 1024 =
                // 20,971,520 bytes.
                return@withContext Result.Failed(SupportOutcome.TOO_LARGE)
            }

            // The first call may generate the id and write it to prefs.
            val installId = installId()
            val meta = SupportBundle.meta(
                installId,
                "1.1.30",
                47,
                device(),
                ownerNote,
            )

            // Only IOException is caught; HTTP error statuses come back from post as Failed, and
            // any other exception propagates.
            try {
                post(zipBytes, meta)
            } catch (e: IOException) {
                // No connection / DNS / TLS / timeout: report it instead of throwing.
                Log.w(TAG, UPLOAD_FAILED, e)
                Result.Failed(SupportOutcome.NO_CONNECTION)
            }
        }

    /**
     * Uploads an *existing* zip instead of building one from a dump. Same endpoint,
     * same wire format as [send]; the only difference is where the bytes come from.
     */
    suspend fun sendZip(zipBytes: ByteArray, bundleNote: String): Result =
        withContext(Dispatchers.IO) {
            // 20 MiB upload limit
            if (zipBytes.size > 20_971_520L) {
                // Same 20 MiB limit as send; an oversized zip never reaches the network.
                return@withContext Result.Failed(SupportOutcome.TOO_LARGE)
            }
            val meta = SupportBundle.meta(
                installId(),
                "1.1.30",
                47,
                device(),
                bundleNote,
            )
            try {
                post(zipBytes, meta)
            } catch (e: IOException) {
                Log.w(TAG, UPLOAD_FAILED, e)
                Result.Failed(SupportOutcome.NO_CONNECTION)
            }
        }

    /** Packages the bundle entries into a zip: each text entry deflated under its
     *  name. */
    private fun zipOf(entries: List<SupportBundle.Entry>): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for (entry in entries) {
                zip.putNextEntry(ZipEntry(entry.name))
                zip.write(entry.content.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
        }
        // The zip is only complete once use has closed it, because closing writes the central
        // directory; reading the bytes inside the block would give a truncated archive.
        return bytes.toByteArray()
    }

    /** POSTs the multipart body: `meta` (JSON string field) + `file` (the zip, sent
     *  as `application/zip`). Throws [IOException] on transport failure (caught by
     *  the callers); returns a [Result] on an HTTP response. */
    @Throws(IOException::class)
    internal fun post(zipBytes: ByteArray, meta: String): Result {
        val boundary = "----landarex" + System.nanoTime().toString(16)
        val conn = (URL(ServerUrls.of("support", "https://api.support-host.example") + "/api/v1/support/bundles").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            doOutput = true
            // This boundary must match the one written before each part and in the closing
            // delimiter below.
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        }
        try {
            // Closing the output stream ends the request body before responseCode is read.
            conn.outputStream.use { out ->
                // meta field
                out.write(
                    ("--$boundary\r\nContent-Disposition: form-data; name=\"meta\"\r\n" +
                        "Content-Type: application/json; charset=utf-8\r\n\r\n").toByteArray()
                )
                out.write(meta.toByteArray(Charsets.UTF_8))
                out.write("\r\n".toByteArray())

                // file field
                out.write(
                    ("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; " +
                        "filename=\"diagnostics.zip\"\r\n" +
                        "Content-Type: application/zip\r\n\r\n").toByteArray()
                )
                out.write(zipBytes)
                out.write("\r\n--$boundary--\r\n".toByteArray())
            }

            // A 4xx or 5xx status is returned here, not thrown, so classify decides the outcome.
            val code = conn.responseCode
            val outcome = SupportBundle.classify(code)
            if (outcome != SupportOutcome.SENT) {
                // The error body is read and discarded; only the status is reported.
                drain(conn)
                return Result.Failed(outcome, code)
            }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val accepted = SupportBundle.parseCode(body)
            // Only whether a code came back is logged, not the code itself.
            Log.i(TAG, "support upload accepted ($code), code present=${accepted != null}")
            if (accepted == null) {
                // 2xx but no usable code: treat as a server error the owner can retry.
                return Result.Failed(SupportOutcome.SERVER_ERROR, code)
            }
            // expiresAt is null when the body carries no expiry.
            return Result.Sent(accepted, SupportBundle.parseExpiresAt(body))
        } finally {
            // Runs on every path, including when writing or reading throws.
            conn.disconnect()
        }
    }

    private fun drain(conn: HttpURLConnection) {
        try {
            (conn.errorStream ?: conn.inputStream)?.use { it.readBytes() }
        } catch (ignored: Throwable) {
            // Best-effort drain of an error body; the status code is what we report.
        }
    }

    /**
     * The bundle header, built with [SupportBundle.header] from the build descriptor
     * and the device. Public so the in-app send path composes the same string [send]
     * uses.
     */
    fun headerBase(nowMillis: Long): String =
        SupportBundle.header("47/1.1.30/v1.1.27-113-ga8441ac86a0c", device(), nowMillis)

    /** The stable install id, generated once into the private prefs. */
    fun installId(): String {
        // A stored value that fails isInstallId, or no value at all, is replaced with a fresh id.
        val existing = prefs.getString(KEY_INSTALL_ID, null)
        if (SupportBundle.isInstallId(existing)) return existing!!

        val fresh = SupportBundle.newInstallId()
        // apply writes asynchronously; the fresh id is returned without waiting for the write.
        prefs.edit().putString(KEY_INSTALL_ID, fresh).apply()
        return fresh
    }

    private companion object {
        const val TAG = "SupportSender"
        const val KEY_INSTALL_ID = "installId"

        /**
         * The connect timeout is 15 s and each read waits up to 30 s.
         */
        const val CONNECT_TIMEOUT_MS = 15000
        const val READ_TIMEOUT_MS = 30000

        const val UPLOAD_FAILED = "support upload failed to reach the server"
    }
}
