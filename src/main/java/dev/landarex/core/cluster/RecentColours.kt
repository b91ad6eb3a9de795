package dev.landarex.core.cluster

/** The quick-recent colours: the used ones most-recent first, then the previous recent ones, normalised and distinct. */
object RecentColours {
    const val MAX = 6

    /**
     * Used [a, b] with recent [c, a] gives [b, a, c]. Entries that normalise to null are dropped.
     */
    fun after(recent: List<String>, used: List<String>): List<String> =
        (used.let { if (it.size <= 1) it else it.reversed() } + recent)
                .mapNotNull { DashColours.normalise(it) }.distinct().take(MAX)
}
