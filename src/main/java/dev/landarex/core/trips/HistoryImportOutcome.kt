package dev.landarex.core.trips

/**
 * NOT_ATTEMPTED is neither answered nor trouble. FAILED is trouble but not answered.
 */
enum class HistoryImportOutcome {
    /** No import has been attempted. */
    NOT_ATTEMPTED,

    // The fetch could not run.
    NOT_PERMITTED, UNREADABLE,
    // The fetch ran.
    NO_HISTORY, NOTHING_NEW, EMPTY, IMPORTED, FAILED;

    /** True when the history source gave a definite answer. */
    val answered: Boolean
        get() = this == NO_HISTORY || this == NOTHING_NEW || this == EMPTY || this == IMPORTED

    /** Only a missing permission is something the owner can fix. */
    val ownerCanFixIt: Boolean get() = this == NOT_PERMITTED

    /** Anything the owner would want to be told — not the empty answers. */
    fun isTrouble(): Boolean = this == NOT_PERMITTED || this == UNREADABLE || this == FAILED

    companion object {
        /** The outcome for a path state, or null when history was found and is still to be imported. */
        fun forPath(state: HistoryPathState): HistoryImportOutcome? = when (state) {
            HistoryPathState.NOT_PERMITTED -> NOT_PERMITTED
            HistoryPathState.UNREADABLE -> UNREADABLE
            // A missing directory and a missing database both map to NO_HISTORY, which is not
            // trouble.
            HistoryPathState.NO_DIRECTORY, HistoryPathState.NO_DATABASE -> NO_HISTORY
            // FOUND gives null, so the caller still has to import before any outcome exists.
            HistoryPathState.FOUND -> null
        }
    }
}
