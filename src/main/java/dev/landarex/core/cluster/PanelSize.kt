/*
 * Holds a panel's width, height and density, encoded as comma-separated text and decoded back with
 * validation.
 */
package dev.landarex.core.cluster

/**
 * The instrument panel's size.
 */
data class PanelSize(
    val widthPx: Int,
    val heightPx: Int,
    val densityDpi: Int,
) {
    /** `width,height,dpi`: comma-separated on the wire. */
    fun encode(): String = "$widthPx,$heightPx,$densityDpi"

    companion object {
        /** The reference panel size. */
        val REFERENCE = PanelSize(widthPx = 1920, heightPx = 720, densityDpi = 320)

        fun decode(s: String?): PanelSize? {
            // Non-numeric fields are dropped rather than kept, so "1920,x,720,320" still decodes;
            // the size check catches other miscounts.
            val parts = s?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: return null
            if (parts.size != 3 || parts.any { it <= 0 }) return null
            return PanelSize(parts[0], parts[1], parts[2])
        }
    }
}
