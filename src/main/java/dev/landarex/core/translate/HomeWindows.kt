package dev.landarex.core.translate

/**
 * Picks which windows of the focused home package are worth reading in one cycle.
 */
object HomeWindows {

    /** Each cycle reads at most this many windows. */
    const val MAX_WINDOWS = 4

    /** The window kinds we read from. */
    private val READABLE = setOf(
        WindowKind.APPLICATION, WindowKind.SYSTEM, WindowKind.OTHER,
    )

    /**
     * The windows of [focusedPackage] to read, topmost first, each with the windows above it.
     *
     * The window [excluding], our own windows, windows of other kinds and windows with empty
     * bounds are left out. Nothing is returned when [focusedPackage] is null or blank.
     */
    fun plan(
        windows: List<ScreenWindow>,
        excluding: Int,
        focusedPackage: String?,
    ): List<HomeWindowPlan> {
        // Without a focused package, nothing can match, so no window is read.
        if (focusedPackage.isNullOrBlank()) return emptyList()
        // Filtering runs before sorting and the cap, so excluded windows never use up one of the
        // MAX_WINDOWS slots. Occlusion is given the full window list, not the filtered one.
        return windows.asSequence()
            .filter { it.id != excluding && it.packageName == focusedPackage && !it.ours
                    && it.kind in READABLE && !it.bounds.isEmpty }
            .sortedByDescending { it.layer }     // topmost first
            .take(MAX_WINDOWS)
            .map { HomeWindowPlan(it.id, it.bounds, it.title,
                above = Occlusion.above(windows, it.id)) }
            .toList()
    }
}
