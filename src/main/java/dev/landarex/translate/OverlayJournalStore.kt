package dev.landarex.translate

import android.content.Context
import android.os.SystemClock
import android.util.Log
import dev.landarex.core.translate.OverlayJournal
import dev.landarex.core.translate.OverlayJournalCodec
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps the overlay journal in the app's own storage: [OverlayJournalCodec]
 * for the file format, a .part file and a rename for the write.
 *
 * Writes are debounced against change storms: a write happens [WRITE_DELAY_MS]
 * after the last change, but no change waits longer than [MAX_WRITE_WAIT_MS]
 * before it is written.
 */
internal class OverlayJournalStore(
    context: Context,
    private val scope: CoroutineScope,
) {
    private val file = File(File(context.filesDir, "translation"), FILE_NAME)

    /** The moment the oldest not-yet-written change happened (uptime domain). */
    @Volatile
    private var unwrittenSince = 0L

    @Volatile
    private var writeJob: Job? = null

    /** Restores the journal from the file; missing or unreadable is not an error. */
    fun load(journal: OverlayJournal) {
        runCatching {
            // `runCatching` is inline, so this `return` leaves `load` itself. A missing file is
            // therefore silent, while a failed decode or restore is logged.
            if (!file.isFile) return
            val contents = OverlayJournalCodec.decode(file.readText())
            journal.restore(contents.screens, contents.packages, contents.tightSpots, contents.home)
        }.onFailure { Log.w(TAG, "could not read the overlay journal", it) }
    }

    /** Debounces a write of [journal]; safe to call on every change. */
    fun schedule(journal: OverlayJournal) {
        val now = SystemClock.uptimeMillis()
        // Zero means no change is pending. Only the first change of a batch sets the mark, so
        // later changes cannot push the deadline back.
        if (unwrittenSince == 0L) unwrittenSince = now
        // Two seconds of quiet before writing, but never later than the maximum
        // wait after the oldest unwritten change (a continuous storm of changes
        // would otherwise postpone the write forever).
        val delayMs = minOf(WRITE_DELAY_MS, (unwrittenSince + MAX_WRITE_WAIT_MS - now).coerceAtLeast(0))
        // With the first change at 0 ms and another at 29,000 ms, the delay is min(2,000, 1,000) =
        // 1,000 ms, so the write lands at 30,000 ms. The cancelled job loses nothing because the
        // new job writes the current journal.
        writeJob?.cancel()
        writeJob = scope.launch {
            delay(delayMs)
            // The mark is cleared before writing, so a change that arrives during the write starts
            // a new window.
            unwrittenSince = 0L
            write(journal)
        }
    }

    /** Writes the journal now, on the caller's thread. */
    fun write(journal: OverlayJournal) {
        val encoded = OverlayJournalCodec.encode(
            journal.screens(), journal.distinctPackages(), journal.tightSpots(), journal.homePart(),
        )
        runCatching {
            file.parentFile?.mkdirs()
            val part = File(file.parentFile, "$FILE_NAME.part")
            part.writeText(encoded)
            // If the rename fails, the direct write below is not atomic. A failure midway can
            // leave a partial file.
            if (!part.renameTo(file)) {
                // When the rename fails, the file is written directly and the .part is dropped.
                file.writeText(encoded)
                part.delete()
            }
        }.onFailure { Log.w(TAG, "could not write the overlay journal", it) }
    }

    private companion object {
        const val TAG = "LandaRex.translate"
        const val FILE_NAME = "overlay-journal.txt"

        /** Quiet period before a write after the last change. */
        const val WRITE_DELAY_MS = 2_000L

        /** The storm guard: no change waits longer than this before reaching the disk. */
        const val MAX_WRITE_WAIT_MS = 30_000L
    }
}
