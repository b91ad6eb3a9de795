package dev.landarex.core.translate

/**
 * One window the home screen answers for: its bounds, its title, and the
 * occluders drawn above it.
 */
data class HomeWindowPlan(
    val id: Int,
    val bounds: PxRect,
    val title: String?,
    val above: List<Occluder>,
) {
    /** The title, or the window id when it has none, for diagnosis. */
    fun describe(): String = title?.takeIf { it.isNotBlank() } ?: "window $id"
}
