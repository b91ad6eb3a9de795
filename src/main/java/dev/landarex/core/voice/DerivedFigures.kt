package dev.landarex.core.voice

import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.RangeEstimate

/**
 * The derived figures available to voice replies — range and the time milestones to 80 % and to
 * full, each gated; absent when not provided.
 */
data class DerivedFigures(
    val range: Gated<RangeEstimate>? = null,
    val timeTo80: Gated<Long>? = null,
    val timeToFull: Gated<Long>? = null,
)
