package dev.landarex.ui.screens

/** The central band the series lives in. */
private data class PlotArea(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    /**
     * Computed on every read, with no clamping. For example, left 10 and right 110 give a width of
     * 100.
     */
    val width: Float get() = right - left
    val height: Float get() = bottom - top
}
