/*
 * Manages a directory of CurveBufferFile instances. One current file receives appends until it is
 * ended. The rest are listed, fenced back to valid records, committed to a caller's store and
 * deleted, or removed by age. Every check against the current buffer compares File objects.
 */
package dev.landarex.trips

import dev.landarex.core.charging.CurvePoint
import java.io.File
import kotlin.random.Random
import kotlin.random.nextInt

class CurveBufferStore(private val directory: File) {

    private var current: CurveBufferFile? = null

    init {
        directory.mkdirs()
    }

    fun currentBuffer(startMillis: Long): CurveBufferFile {
        current?.let { return it }
        // The name joins the start time with a random hex suffix from 0 to ffff, e.g.
        // curve-1700-1a2b.buf; later calls return the same file and ignore startMillis until
        // endCurrentBuffer.
        val name = "curve-$startMillis-${Random.nextInt(0..0xFFFF).toString(16)}.buf"
        val fresh = CurveBufferFile(File(directory, name))
        current = fresh
        return fresh
    }

    fun endCurrentBuffer() {
        current = null
    }

    /**
     * Lists regular files whose names start with curve-, sorted by name as a string.
     */
    fun buffers(): List<CurveBufferFile> = directory
        .listFiles { file -> file.isFile && file.name.startsWith("curve-") }
        .orEmpty()
        .sortedBy { it.name }
        .map { CurveBufferFile(it) }

    /**
     * Total bytes cut across all listed buffers.
     */
    fun fenceAll(): Long = buffers().sumOf { it.truncateToLastGoodRecord() }

    /**
     * All points are read and stored before any file is deleted, so a store that throws leaves
     * the files in place. A claimed current buffer is ended so the next append opens a new file.
     */
    fun commitOrder(claimed: List<CurveBufferFile>, store: (List<CurvePoint>) -> Unit) {
        val points = claimed.flatMap { it.read() }
        store(points)
        claimed.forEach { it.delete() }
        if (current != null && claimed.any { it.file == current?.file }) {
            endCurrentBuffer()
        }
    }

    fun discardEndedBuffers() {
        // Deletes every listed buffer except the current one.
        buffers()
            .filter { it.file != current?.file }
            .forEach { it.delete() }
    }

    fun sweepStale(nowMillis: Long, maxAgeMillis: Long = STALE_MILLIS): Int {
        var removed = 0
        for (buffer in buffers()) {
            // A buffer is stale when its last change is more than maxAgeMillis before nowMillis (7
            // days, 604,800,000 ms, by default); the current buffer is never removed here.
            if (nowMillis - buffer.file.lastModified() > maxAgeMillis && buffer.file != current?.file) {
                if (buffer.delete()) removed++
            }
        }
        return removed
    }

    companion object {
        const val DIRECTORY_NAME = "curve-buffers"
        const val STALE_MILLIS = 7L * 24 * 60 * 60 * 1000
    }
}
