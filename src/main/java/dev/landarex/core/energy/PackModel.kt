package dev.landarex.core.energy

import dev.landarex.core.text.Wording

/**
 * A battery model known well enough to offer as a starting point.
 */
data class PackModel(
    val name: String,
    /** Nominal pack capacity, new. */
    val nominalKwh: Double,
    val note: Wording,
)
