package dev.landarex.core.resolve

import dev.landarex.core.param.Address

/**
 * What the probe round is asked about, and what needs no probe at all.
 *
 * @property candidates parameter name → the catalogue-derived address to read. Only parameters
 *   whose catalogue FID actually differs from their static default, on a slot no other parameter
 *   is read at and no candidate of another symbol shares.
 * @property settled a [ResolutionRecord] for every parameter that needs no probe — no symbol,
 *   symbol not in the catalogue, catalogue agrees, collision or ambiguity.
 */
data class CandidatePlan(
    val candidates: Map<String, Address>,
    val settled: List<ResolutionRecord>,
)
