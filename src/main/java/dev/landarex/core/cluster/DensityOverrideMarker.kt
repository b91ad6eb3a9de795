package dev.landarex.core.cluster

/**
 * What the driver last wrote as a density override.
 *
 * @param panelKey which panel.
 * @param displayId which Android display id that panel answered to.
 * @param nativeDpi what the panel read before the override was made.
 * @param appliedDpi what was last actually written.
 */
data class DensityOverrideMarker(
    val panelKey: String,
    val displayId: Int,
    val nativeDpi: Int,
    val appliedDpi: Int,
)
