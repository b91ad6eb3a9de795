/*
 * Appends timestamped lines tagged with a topic to a text log and keeps the log bounded. Once an
 * append pushes the file past maxBytes, the file is rewritten to roughly its last half, starting
 * at a line boundary. Writes and trims share one lock. read returns the last lines and yields an
 * empty list on any error.
 */
package dev.landarex.trips

import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DecisionJournal(private val file: File, private val maxBytes: Long = MAX_BYTES) {

    private val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
    private val lock = Any()

    fun record(topic: String, message: String) {
        val line = "${stamp.format(Date())} [$topic] $message\n"
        synchronized(lock) {
            try {
                file.parentFile?.mkdirs()
                file.appendText(line)
                // Trimming happens only after the limit is passed, so the file can exceed maxBytes
                // by up to one line.
                if (file.length() > maxBytes) trim()
            } catch (error: Throwable) {
                // On failure the line is written to the warning log instead.
                Log.w(TAG, "journal unwritable: $line", error)
            }
        }
    }

    fun read(maxLines: Int = 500): List<String> {
        return try {
            if (!file.exists()) emptyList() else file.readLines().takeLast(maxLines)
        } catch (error: Throwable) {
            emptyList()
        }
    }

    private fun trim() {
        // With the default 256 KiB limit this keeps the last 131,072 bytes.
        val keep = (maxBytes / 2).toInt()
        RandomAccessFile(file, "rw").use { raf ->
            val length = raf.length()
            if (length <= keep) return
            raf.seek(length - keep)
            val tail = ByteArray(keep)
            raf.readFully(tail)
            var start = 0
            // Skips up to and including the first newline so the kept text starts on a whole line;
            // if the tail has no newline, all of it is kept.
            for (index in 0 until tail.size) {
                if (tail[index] == '\n'.code.toByte()) {
                    start = index + 1
                    break
                }
            }
            raf.seek(0)
            raf.write(tail, start, tail.size - start)
            // Cuts off the old bytes left beyond the copied tail.
            raf.setLength((tail.size - start).toLong())
        }
    }

    companion object {
        const val TAG = "TripsJournal"
        const val FILE_NAME = "trips-decisions.log"
        const val MAX_BYTES = 256 * 1024L
    }
}
