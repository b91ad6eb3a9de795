package dev.landarex.core.cluster

/**
 * A rectangle in panel pixels.
 */
data class PanelRect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    /**
     * Not checked: a right edge left of the left edge gives a negative width.
     */
    val width: Int get() = right - left
    val height: Int get() = bottom - top

    /** The bounds as `left,top,right,bottom`. */
    fun toBoundsString(): String = "$left,$top,$right,$bottom"
}
