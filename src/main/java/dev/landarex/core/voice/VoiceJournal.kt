package dev.landarex.core.voice

import kotlin.collections.ArrayDeque

/**
 * In-memory record of finished voice actions, capped at a fixed size with the oldest lines dropped
 * first. Reads are synchronized snapshots.
 */
class VoiceJournal(
    private val capacity: Int = DEFAULT_CAPACITY,
) {

    /**
     * A private lock object, so no outside code can take this monitor.
     */
    private val lock = Any()
    private val entries = ArrayDeque<String>()

    private fun trim() {
        while (entries.size > capacity) {
            entries.removeFirst()
        }
    }

    fun add(
        line: String,
    ) = synchronized(lock) {
        val cleaned = clean(line)
        // A line that is empty after cleaning is dropped, but the bound is still enforced.
        if (cleaned.isNotEmpty())
            entries.addLast(cleaned)
        trim()
    }

    /** A snapshot, oldest first — iterating the live deque can race a concurrent [add] */
    fun lines(): List<String> = synchronized(lock) { entries.toList() }

    /** Journal one finished interaction as its rendered line. */
    fun record(
        entry: VoiceSessionRecord,
    ) = add(entry.render())

    /**
     * Seed the journal from saved lines: [saved] is oldest-first and goes in BEFORE anything a live
     * session may already have recorded, so the bound drops the OLDEST entries first.
     */
    fun restore(
        saved: List<String>,
    ) = synchronized(lock) {
        // Live entries are copied before clear so they can follow the saved ones. E.g. with
        // capacity 50, 45 saved plus 10 live make 55 entries, and trim drops the 5 oldest saved
        // lines.
        val live = entries.toList()
        entries.clear()
        val kept = saved.map { clean(it) }.filter { it.isNotEmpty() }
        kept.forEach {
            entries.addLast(it)
        }
        live.forEach {
            entries.addLast(it)
        }
        trim()
    }

    companion object {
        const val DEFAULT_CAPACITY: Int = 50
    }
}

/** Убирает разрывы строк: фраза записывается ровно одной строкой. */
internal fun clean(s: String): String =
    s.replace('\n', ' ').replace('\r', ' ').trim()
