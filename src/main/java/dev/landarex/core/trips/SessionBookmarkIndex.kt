package dev.landarex.core.trips

import kotlin.math.abs

/**
 * The drive sessions DiLink recorded, handed out one to one: the nearest end within the tolerance, and a match
 * **removes the session from the pool**, so two finished trips can never claim the same session.
 */
class SessionBookmarkIndex(
    bookmarks: List<SessionBookmark>,
) {
    /**
     * Sessions without a start, or ending before they start, are dropped once here, so no claim
     * set can ever match them.
     */
    private val usable: List<SessionBookmark> = bookmarks.filter(SessionBookmark::usable)

    /** A fresh set of claims over the usable sessions. */
    fun claims(): Claims = Claims(usable)

    /**
     * Each claim set keeps its own consumed indices, so claims made through one set never remove
     * sessions from another.
     */
    class Claims(private val bookmarks: List<SessionBookmark>) {
        private val consumed = HashSet<Int>()

        /** The nearest unconsumed session for [atMillis], consuming the match — `null` when no session is close enough. */
        fun claimFor(atMillis: Long): SessionBookmark? {
            var best = -1
            var bestError = Long.MAX_VALUE
            for (index in bookmarks.indices) {
                if (index in consumed) continue
                val candidate = bookmarks[index]
                val start = candidate.startMillis ?: continue
                // The instant must fall inside the session or at most 30 s after its end.
                if (atMillis < start || atMillis > candidate.endMillis + 30_000L) continue
                // The winner is the session whose end is nearest the instant. Because the
                // comparison is strict, a tie keeps the earlier index. For example, an instant 20
                // s after an end is still in range, with an error of 20,000.
                val error = abs(candidate.endMillis - atMillis)
                if (error < bestError) {
                    best = index
                    bestError = error
                }
            }
            if (best < 0) return null
            consumed += best
            return bookmarks[best]
        }
    }

    companion object {
        /** An index that holds no sessions. */
        val EMPTY: SessionBookmarkIndex = SessionBookmarkIndex(emptyList())
    }
}
