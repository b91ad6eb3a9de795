package dev.landarex.core.remote

import kotlin.collections.ArrayDeque

/**
 * A bounded in-memory history of remote commands: the last [capacity] entries, the oldest
 * dropped first.
 */
internal class RemoteJournal(private val capacity: Int = DEFAULT_CAPACITY) {

    private val entries = ArrayDeque<RemoteJournalEntry>()

    fun add(entry: RemoteJournalEntry) {
        entries.addLast(entry)
        // With the default capacity of 50, the 51st add drops the oldest entry.
        while (entries.size > capacity) entries.removeFirst()
    }

    /**
     * Callers get a copy, so later adds do not change a list already handed out.
     */
    fun recent(): List<RemoteJournalEntry> = entries.toList()

    companion object {
        const val DEFAULT_CAPACITY = 50
    }
}
