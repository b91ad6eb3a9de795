package dev.landarex.cluster

import dev.landarex.core.cluster.DashColours

/**
 * A dashboard colour as the opaque ARGB int a swatch paints in the colour rows and the colour
 * editor. A colour that doesn't parse paints black.
 */
object DashSwatch {
    fun argb(hex: String): Int {
        // Parsed as ColourContrast reads it: the normalised form, without its '#'.
        val rgb = DashColours.normalise(hex)?.substring(1)?.toLong(16) ?: 0L
        return (0xFF000000L or rgb).toInt()
    }
}
