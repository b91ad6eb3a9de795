package dev.landarex.core.safety

/**
 * The window scale that was chosen, and the basis it was chosen on.
 */
data class ScaleChoice(
    val scale: WindowScale,
    val basis: ScaleBasis
)
