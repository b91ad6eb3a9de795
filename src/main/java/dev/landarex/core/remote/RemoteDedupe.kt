package dev.landarex.core.remote

/**
 * Bounded in-memory record of command ids that have already run.
 *
 * Holds at most [capacity] ids; once it is exceeded the oldest ids are evicted first, and an
 * evicted id is no longer recognized as run.
 */
class RemoteDedupe(
    private val capacity: Int = DEFAULT_CAPACITY,
) {
    /**
     * LinkedHashSet keeps insertion order, so the first element from its iterator is the oldest
     * mark.
     */
    private val seen = LinkedHashSet<String>()

    val size: Int
        get() = seen.size

    /** True when [id] has already been marked as run. */
    fun hasRun(id: String): Boolean = id in seen

    /**
     * Marks [id] as run. Re-marking a known id does nothing; otherwise the oldest ids are
     * evicted while the set exceeds [capacity].
     */
    fun markRun(id: String) {
        // Re-marking does not move an id, so eviction follows the first mark, not the latest.
        if (id in seen) return
        seen.add(id)
        // A capacity of zero or less leaves the set empty after every mark.
        while (seen.size > capacity) {
            val oldest = seen.iterator().next()
            seen.remove(oldest)
        }
    }

    companion object {
        const val DEFAULT_CAPACITY = 256
    }
}
