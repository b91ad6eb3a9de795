package dev.landarex.core.cluster

/** The state carried between polls of the watch loop. */
data class WatchState(
    val pollsDone: Int = 0,
    val relaunchesUsed: Int = 0,
    val finished: Boolean = false,
)
