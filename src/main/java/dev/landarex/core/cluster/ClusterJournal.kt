package dev.landarex.core.cluster

import kotlin.collections.ArrayDeque

/**
 * The record of what the cluster was asked to do.
 *
 * Two things keep it readable:
 * only the **last** [capacity] transitions survive;
 * and consecutive repeats collapse into a count.
 *
 * Every change is handed to [persist] in encoded form, so a later process can
 * [restore] it. [render] gives the human-readable form.
 */
class ClusterJournal(
    private val capacity: Int = DEFAULT_CAPACITY,
    private val persist: (String) -> Unit = {},
) {

    private val lock = Any()
    private val entries = ArrayDeque<JournalEntry>()

    fun record(kind: JournalKind, text: String, atElapsedMs: Long) {
        // The encoded snapshot is taken and persisted under the lock, so snapshots are written
        // in order.
        synchronized(lock) {
            val last = entries.lastOrNull()
            // A repeat keeps its original start time and only moves the end time and count. The
            // size is unchanged, so no trimming is needed.
            if (last != null && last.kind == kind && last.text == text) {
                entries.removeLast()
                entries.addLast(last.copy(endAtElapsedMs = atElapsedMs, repeats = last.repeats + 1))
            } else {
                entries.addLast(JournalEntry(atElapsedMs, atElapsedMs, kind, text))
                // The oldest entries are dropped first.
                while (entries.size > capacity) entries.removeFirst()
            }
            // Every call persists the whole journal, not just the new entry.
            persist(entries.joinToString("\n") { it.encode() })
        }
    }

    /**
     * Record with the origin up front, lowercased and in brackets.
     */
    fun record(kind: JournalKind, origin: ClusterOrigin, text: String, atElapsedMs: Long) =
        record(kind, "[${origin.name.lowercase()}] $text", atElapsedMs)

    fun render(): String {
        val lines = snapshot()
        if (lines.isEmpty()) return "  (the cluster has never been asked to do anything)\n"
        return lines.joinToString("\n") { "  ${it.render()}" } + "\n"
    }

    /**
     * Restore what a previous process wrote.
     *
     * Replaces the current entries, skips blank lines and keeps only the last
     * [capacity] entries.
     */
    fun restore(serialized: String?) {
        // Null or blank input leaves the current entries untouched rather than clearing them.
        if (serialized.isNullOrBlank()) return
        synchronized(lock) {
            entries.clear()
            // Lines that decode to null are skipped along with blank ones.
            serialized.lineSequence()
                .mapNotNull { if (it.isBlank()) null else JournalEntry.decode(it) }
                .forEach { entries.addLast(it) }
            while (entries.size > capacity) entries.removeFirst()
        }
        // No persist: this only reads back the state we were just handed.
    }

    // A copy, so callers can iterate it without holding the lock.
    fun snapshot(): List<JournalEntry> = synchronized(lock) { entries.toList() }

    companion object {
        const val DEFAULT_CAPACITY = 30
    }
}
