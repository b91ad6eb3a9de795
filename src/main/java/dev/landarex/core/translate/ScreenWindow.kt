package dev.landarex.core.translate

/**
 * One window on screen.
 */
data class ScreenWindow(
    val id: Int,
    val layer: Int,
    val kind: WindowKind,
    val bounds: PxRect,
    /** Whether the window is one of this app's own. */
    val ours: Boolean = false,
    /** The package the window belongs to, if known. */
    val packageName: String? = null,
    /** The window's title, if known. */
    val title: String? = null,
)
