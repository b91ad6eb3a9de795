package dev.landarex.ui.car

import kotlin.math.max

/**
 * Plan-view geometry of a top-down car drawn in a [width] × [height] box, scaled by
 * the proportions of the shape [s].
 */
internal class TopDownGeometry(width: Float, height: Float, val s: TopDownShape = TopDownShape.generic) {
    val top: Float = s.topFrac * height
    /**
     * Body length is the height minus both margins, e.g. height 100, topFrac 0.1, bottomFrac 0.05
     * gives top 10, length 85.
     */
    val length: Float = height - top - s.bottomFrac * height
    val bodyWidth: Float = s.bodyWidthOverLength * length
    /**
     * Centres the body horizontally in the box.
     */
    val left: Float = (width - bodyWidth) / 2f
    val right: Float = left + bodyWidth
    val frontAxle: Float = s.frontAxle
    val rearAxle: Float = s.rearAxle
    val wheelOut: Float = s.wheelOut * bodyWidth
    // Wheel overhang beyond the body side, never negative.
    val tyreGutter: Float = max(wheelOut, 0f)
    // Map a fraction of the body width / length to canvas coordinates.
    fun x(f: Float): Float = left + bodyWidth * f
    fun y(f: Float): Float = top + length * f
}
