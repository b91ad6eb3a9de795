/*
 * Integer rectangle whose right and bottom edges are exclusive, offering point and rectangle
 * containment, union, intersection and padding; each operation builds a new value and none
 * reorders reversed edges.
 */
package dev.landarex.core.translate

/**
 * Plain integer rectangle in physical pixels.
 */
data class PxRect(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
) {
    val width: Int get() = right - left
    val height: Int get() = bottom - top
    val centerX: Float get() = (left + right) / 2f
    val centerY: Float get() = (top + bottom) / 2f

    /**
     * Zero-size or reversed rectangles count as empty, e.g. left 5 and right 5 give width 0.
     */
    val isEmpty: Boolean get() = width <= 0 || height <= 0

    operator fun contains(other: PxRect): Boolean =
        left <= other.left && top <= other.top &&
            right >= other.right && bottom >= other.bottom

    fun contains(x: Int, y: Int): Boolean =
        x in left until right && y in top until bottom

    fun union(other: PxRect): PxRect = PxRect(
        minOf(left, other.left),
        minOf(top, other.top),
        maxOf(right, other.right),
        maxOf(bottom, other.bottom),
    )

    fun intersect(other: PxRect): PxRect? {
        val r = PxRect(
            maxOf(left, other.left),
            maxOf(top, other.top),
            minOf(right, other.right),
            minOf(bottom, other.bottom),
        )
        // Edge-touching rectangles, such as one ending at 10 and one starting at 10, overlap with
        // no area and give null.
        return if (r.isEmpty) null else r
    }

    fun intersects(other: PxRect): Boolean =
        left < other.right && other.left < right &&
            top < other.bottom && other.top < bottom

    /**
     * Negative amounts shrink the rectangle, which may then become empty.
     */
    fun expand(dx: Int, dy: Int = dx): PxRect =
        PxRect(left - dx, top - dy, right + dx, bottom + dy)
}
