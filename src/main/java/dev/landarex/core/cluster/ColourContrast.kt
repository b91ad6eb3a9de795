package dev.landarex.core.cluster

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * How well the dashboard's colours stand off its background, by the WCAG contrast ratio of their
 * relative luminances.
 */
object ColourContrast {
    /** Below this ratio a colour is hard to read on the background (WCAG's floor for large text and graphics). */
    const val MINIMUM_RATIO = 3.0

    /**
     * Whether [role] is hard to read in [palette]: a foreground role against the background, or,
     * for the background itself, any foreground role against it.
     */
    fun hardToRead(palette: DashPalette, role: PaletteRole): Boolean {
        val background = palette[PaletteRole.BACKGROUND]
        val against = if (role == PaletteRole.BACKGROUND) {
            PaletteRole.entries.filter { it != PaletteRole.BACKGROUND }
        } else {
            listOf(role)
        }
        return against.any { r -> ratio(palette[r], background)?.let { it < MINIMUM_RATIO } ?: false }
    }

    /** The contrast ratio of two colours, 1 to 21; null when either is not a colour. */
    fun ratio(first: String, second: String): Double? {
        val a = luminance(first) ?: return null
        val b = luminance(second) ?: return null
        return (max(a, b) + 0.05) / (min(a, b) + 0.05)
    }

    /** The relative luminance of [hex], 0 for black to 1 for white; null when it is not a colour. */
    fun luminance(hex: String): Double? {
        val rgb = DashColours.normalise(hex)?.substring(1)?.toInt(16) ?: return null
        fun channel(shift: Int): Double {
            val c = ((rgb shr shift) and 0xFF) / 255.0
            return if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
        }
        return 0.2126 * channel(16) + 0.7152 * channel(8) + 0.0722 * channel(0)
    }
}
