/*
 * Downloads a URL into a file and can resume a partial download, retry after errors, and check a
 * pinned size and SHA-256 hash. fetch skips the work when the target and its hash marker already
 * match both pins. Otherwise it loops over transfer attempts that write into a ".part" file beside
 * the target, and each attempt connects through open. A completed transfer goes to finish, which
 * checks the pins, renames the part onto the target and writes the marker that isVerified later
 * reads. Retryable errors wait a growing delay before the next attempt, while fatal errors and
 * cancellation end the loop at once.
 */
package dev.landarex.core.hearing

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URI
import java.security.MessageDigest

/**
 * The two timeouts are set on every connection that open makes, including each redirect hop.
 */
class Downloader(
    private val userAgent: String,
    private val connectTimeoutMs: Int = 20_000,
    private val readTimeoutMs: Int = 60_000,
) {
    /**
     * verifying is false while bytes stream in and true while finish hashes the part. During
     * hashing, total is the part's length on disk.
     */
    fun interface Progress {
        fun update(downloaded: Long, total: Long, verifying: Boolean)
    }

    fun fetch(
        url: String,
        target: File,
        expectedSize: Long? = null,
        sha256: String? = null,
        progress: Progress = Progress { _, _, _ -> },
        cancelled: () -> Boolean = { false },
    ): DownloadOutcome {
        // The shortcut needs both pins. With only one pin, the code always goes through transfer
        // and finish.
        if (sha256 != null && expectedSize != null && isVerified(target, expectedSize, sha256)) {
            return DownloadOutcome.Done(target)
        }
        target.parentFile?.mkdirs()
        // The part file outlives failed or cancelled calls, so a later fetch resumes from whatever
        // bytes it already holds.
        val part = partOf(target)
        var attempt = 0
        while (true) {
            when (val result = try {
                transfer(url, part, expectedSize, progress, cancelled)
            } catch (error: IOException) {
                // Only IOException becomes a retryable Error; any other exception propagates to
                // the caller.
                Transfer.Error("${error.javaClass.simpleName}: ${error.message}")
            }) {
                Transfer.Complete ->
                    return finish(part, target, expectedSize, sha256, progress)
                Transfer.Cancelled ->
                    return DownloadOutcome.Cancelled
                is Transfer.Fatal ->
                    return DownloadOutcome.Failed(result.reason, deleted = false)
                is Transfer.Error -> {
                    attempt += 1
                    // With MAX_ATTEMPTS at 4, at most four transfers run.
                    if (attempt >= MAX_ATTEMPTS || cancelled()) {
                        return DownloadOutcome.Failed(result.reason, deleted = false)
                    }
                    // The waits grow linearly: 2 s after the first failure, 4 s after the second,
                    // 6 s after the third.
                    Thread.sleep(attempt * RETRY_DELAY_MS)
                }
            }
        }
    }

    // ── streaming ──────────────────────────────────────────────────────────

    /** What one attempt ended with. */
    sealed interface Transfer {
        /**
         * Error results are retried by fetch, while Fatal results end it at once.
         */
        data object Complete : Transfer
        data object Cancelled : Transfer
        data class Error(val reason: String) : Transfer
        data class Fatal(val reason: String) : Transfer
    }

    private fun transfer(
        url: String,
        part: File,
        expectedSize: Long?,
        progress: Progress,
        cancelled: () -> Boolean,
    ): Transfer {
        var resumeFrom = if (part.isFile) part.length() else 0L
        if (expectedSize != null && resumeFrom > expectedSize) {
            part.delete()     // longer than the pinned size: start over
            resumeFrom = 0
        }
        // A part already at the pinned size is reported complete without any request, and finish
        // still hashes it.
        if (expectedSize != null && resumeFrom == expectedSize) {
            return Transfer.Complete
        }

        // An empty or missing part sends no Range header.
        val connection = open(url, resumeFrom.takeIf { it > 0 })
        try {
            var downloaded = resumeFrom
            val total: Long
            val append: Boolean
            // 4xx codes other than 416 are fatal. Everything else unlisted, such as 5xx or a 304
            // passed back by open, is retried.
            when (connection.responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    total = connection.contentLengthLong
                    // A 200 means the server ignored the Range and is sending the whole body, so
                    // counting restarts from zero.
                    downloaded = 0
                    append = false
                }
                HttpURLConnection.HTTP_PARTIAL -> {
                    // the server must resume exactly where the part ends
                    val startedAt = Regex("""bytes (\d+)-""")
                        .find(connection.getHeaderField("Content-Range") ?: "")
                        ?.groupValues?.get(1)?.toLongOrNull()
                    // For example, a part of 5000 bytes accepts "bytes 5000-9999/10000". A missing
                    // or unparsable header yields null, which never matches and leads to a retry.
                    if (startedAt != downloaded) {
                        return Transfer.Error("the server resumed at $startedAt, not at $downloaded")
                    }
                    // A 206 Content-Length counts only the remaining bytes, so 5000 remaining plus
                    // 5000 held gives 10000. An unknown length (-1) stays unknown.
                    total = connection.contentLengthLong.let { if (it < 0) it else it + downloaded }
                    append = true
                }
                REQUESTED_RANGE_NOT_SATISFIABLE ->
                    // a holding we could not resume is only complete at its pinned size
                    return if (expectedSize != null && downloaded != expectedSize) {
                        part.delete()
                        Transfer.Error("range not satisfiable; restarting")
                    } else {
                        Transfer.Complete
                    }
                in 400..499 ->
                    return Transfer.Fatal("HTTP ${connection.responseCode}")
                else ->
                    return Transfer.Error("HTTP ${connection.responseCode}")
            }
            // a size that contradicts the pin is fatal, not retried
            if (expectedSize != null && total > 0 && total != expectedSize) {
                // For example, a pin of 10000 against a server total of 12000 fails at once.
                return Transfer.Fatal("the server offers $total bytes, not the pinned $expectedSize")
            }

            // Mode "rw" creates the part file if it does not exist.
            return RandomAccessFile(part, "rw").use { sink ->
                // append only where the Content-Range check proved the offset;
                // otherwise keep the fresh server copy and truncate the stale part
                if (append) sink.seek(downloaded) else sink.setLength(0)
                connection.inputStream.use { input ->
                    val buffer = ByteArray(64 * 1024)
                    var reportedAt = downloaded
                    while (true) {
                        // Cancellation is checked before every read, and the bytes written so far
                        // stay in the part for a later resume.
                        if (cancelled()) return Transfer.Cancelled
                        val read = input.read(buffer)
                        if (read < 0) break
                        sink.write(buffer, 0, read)
                        downloaded += read
                        // A report goes out after each 1 MiB of new bytes and again when
                        // downloaded reaches total exactly.
                        if (downloaded - reportedAt >= REPORT_EVERY || downloaded == total) {
                            progress.update(downloaded, total, false)
                            reportedAt = downloaded
                        }
                    }
                    // This final report always happens, even if the last one already covered the
                    // same count.
                    progress.update(downloaded, total, false)
                    // a stream that closes early is not complete
                    if (total > 0 && downloaded < total) {
                        // When total is unknown (0 or less), the end of the stream counts as
                        // completion, and finish's size pin then catches a short file.
                        Transfer.Error("connection closed at $downloaded of $total")
                    } else Transfer.Complete
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The Range header is sent again on every hop. A 304 is handed back as is, and any other 3xx
     * moves to its Location.
     */
    private fun open(url: String, resumeFrom: Long?): HttpURLConnection {
        // Redirects are followed by hand, at most MAX_REDIRECTS times.
        var location = URI(url)
        repeat(MAX_REDIRECTS) {
            val connection = location.toURL().openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.connectTimeout = connectTimeoutMs
            connection.readTimeout = readTimeoutMs
            connection.setRequestProperty("User-Agent", userAgent)
            // Asking for the identity encoding keeps byte counts and ranges in terms of the stored
            // file bytes.
            connection.setRequestProperty("Accept-Encoding", "identity")
            if (resumeFrom != null) connection.setRequestProperty("Range", "bytes=$resumeFrom-")
            when (connection.responseCode) {
                in 300..399 -> {
                    if (connection.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) return connection
                    val next = connection.getHeaderField("Location")
                        ?: throw IOException("redirect ${connection.responseCode} without a Location")
                    connection.disconnect()
                    // resolve lets a relative Location work against the current URI.
                    location = location.resolve(next)
                }
                else -> return connection
            }
        }
        // This IOException becomes a retryable Error in fetch.
        throw IOException("more than $MAX_REDIRECTS redirects from $url")
    }

    // ── finishing ──────────────────────────────────────────────────────────

    private fun finish(
        part: File,
        target: File,
        expectedSize: Long?,
        sha256: String?,
        progress: Progress,
    ): DownloadOutcome {
        val size = part.length()
        if (expectedSize != null && size != expectedSize) {
            part.delete()
            // Failures from either pin delete the part and set deleted to true, unlike transfer
            // failures, which keep the part.
            return DownloadOutcome.Failed("size $size is not the pinned $expectedSize; deleted", deleted = true)
        }
        if (sha256 != null) {
            val actual = BufferedInputStream(FileInputStream(part), 64 * 1024)
                .use { sha256Hex(it) { done -> progress.update(done, size, true) } }
            if (!actual.equals(sha256, ignoreCase = true)) {
                part.delete()
                return DownloadOutcome.Failed("SHA-256 $actual is not the pinned $sha256; deleted", deleted = true)
            }
        }
        // The old target is removed first, because File.renameTo can fail onto an existing file on
        // some platforms.
        target.delete()
        markerOf(target).delete()
        if (!part.renameTo(target)) {
            return DownloadOutcome.Failed("cannot move ${part.name} into place", deleted = false)
        }
        // the verified hash is kept in a marker file beside the target
        if (sha256 != null) markerOf(target).writeText(sha256.lowercase())
        return DownloadOutcome.Done(target)
    }

    companion object {
        private const val MAX_REDIRECTS = 8
        private const val REPORT_EVERY = 1L shl 20   // a progress report per megabyte
        private const val MAX_ATTEMPTS = 4
        private const val RETRY_DELAY_MS = 2_000L
        private const val REQUESTED_RANGE_NOT_SATISFIABLE = 416

        /**
         * The check trusts the marker file rather than rehashing the target, and compares the
         * trimmed marker text without regard to case.
         */
        fun isVerified(target: File, size: Long, sha256: String): Boolean {
            if (target.isFile && target.length() == size) {
                val marker = markerOf(target)
                if (marker.isFile && marker.readText().trim().equals(sha256, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }

        /**
         * For example, "model.bin" gets the marker "model.bin.sha256".
         */
        fun markerOf(target: File): File = File(target.path + ".sha256")

        /**
         * For example, "model.bin" downloads into "model.bin.part".
         */
        fun partOf(target: File): File = File(target.path + ".part")

        /**
         * The progress callback gets the running byte total after each chunk. The input is read to
         * its end but not closed here.
         */
        fun sha256Hex(input: InputStream, progress: (Long) -> Unit = {}): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(64 * 1024)
            var hashed = 0L
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
                hashed += read
                progress(hashed)
            }
            // Each byte becomes two lowercase hex digits, giving 64 characters in all.
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
