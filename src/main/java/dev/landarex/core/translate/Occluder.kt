package dev.landarex.core.translate

/**
 * One visible window that sits above the window a label was read from.
 * Only the kind and the bounds are kept.
 */
data class Occluder(val kind: WindowKind, val bounds: PxRect) {
    /**
     * The occluder as a short summary: kind and size, never the title,
     * never who owns the window.
     */
    fun describe(): String = "${kind.word} ${bounds.width}x${bounds.height}"
}
