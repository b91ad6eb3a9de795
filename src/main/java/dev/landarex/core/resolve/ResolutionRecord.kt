package dev.landarex.core.resolve

import dev.landarex.core.param.Address

/**
 * A non-null [candidate] need not be in force; [inForce] stays [defaultAddress] unless the
 * candidate was accepted.
 */
data class ResolutionRecord(
    /** The parameter's name. */
    val name: String,
    /** The parameter's symbol, if it has one. */
    val symbol: String?,
    /** The address that was registered. */
    val defaultAddress: Address,
    /** The candidate address, or null when none was found. */
    val candidate: Address?,
    /** The address in force — the default, or a candidate that was accepted. */
    val inForce: Address,
    /** Raw value at [inForce], or null when none was read. */
    val probeWord: Int?,
    /** [probeWord] decoded as the parameter's data type. */
    val probeValue: Double?,
    val decision: ResolutionDecision,
    /** Free-text detail. */
    val detail: String? = null,
)
