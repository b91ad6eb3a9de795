package dev.landarex.core.hud

/**
 * A bounded, in-memory record of manoeuvre transitions, keeping the newest [capacity] entries.
 */
class ManoeuvreJournal(private val capacity: Int = DEFAULT_CAPACITY) {

    /**
     * A private lock keeps outside code from synchronizing on the journal itself.
     */
    private val lock = Any()
    private val entries = ArrayDeque<ManoeuvreTransition>()
    /**
     * Held apart from entries, so de-duplication still works when a capacity of 0 leaves the deque
     * empty.
     */
    private var last: ManoeuvreTransition? = null

    /** Newest last. A snapshot, not a live feed. */
    fun entries(): List<ManoeuvreTransition> = synchronized(lock) { entries.toList() }

    /** Forget every entry and the last observation. */
    fun clear() = synchronized(lock) {
        entries.clear()
        // With last reset, the next note is recorded even if it repeats the one before the clear.
        last = null
    }

    /**
     * Record one observation — but only when something a driver could see changed.
     *
     * @return whether the observation was recorded.
     */
    fun note(transition: ManoeuvreTransition): Boolean = synchronized(lock) {
        val previous = last
        // atMillis and distanceMetres are left out, so a countdown of 300, 200, 100 m under the
        // same arrow records one entry.
        if (previous != null &&
            previous.manoeuvre == transition.manoeuvre &&
            previous.roundaboutExit == transition.roundaboutExit &&
            previous.arrowSent == transition.arrowSent &&
            previous.amapIconSent == transition.amapIconSent &&
            previous.arrowSuppressed == transition.arrowSuppressed
        ) {
            // Same thing a driver would see; only the distance moved.
            return@synchronized false
        }
        last = transition
        entries.addLast(transition)
        // Trims from the oldest end; with capacity 48 the 49th recorded entry drops the first.
        while (entries.size > capacity) entries.removeFirst()
        true
    }

    companion object {
        const val DEFAULT_CAPACITY = 48
    }
}
