package dev.landarex.core.translate

/**
 * Pixels read from the screen, and the area they were read from.
 *
 * The array is screen-ordered: row minus the top, then column minus the left.
 * The constructor will not take an empty area or an array too small for it.
 */
class PixelRegion(
    val area: PxRect,

    /** At least [PxRect.width] times [PxRect.height] long. */
    val pixels: IntArray,
) {
    /**
     * A 3x2 area needs at least 6 pixels; a longer array passes and the rest goes unread. Failure
     * throws IllegalArgumentException.
     */
    init {
        require(!area.isEmpty && pixels.size >= area.width * area.height) {
            "a region of ${area.width}x${area.height} needs that many pixels, got ${pixels.size}"
        }
    }

    /** Valid at anything [area] contains. */
    fun at(x: Int, y: Int): Int =
        pixels[(y - area.top) * area.width + (x - area.left)]
}
