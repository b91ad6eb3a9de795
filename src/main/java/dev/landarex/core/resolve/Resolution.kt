package dev.landarex.core.resolve

import dev.landarex.core.param.Address

/**
 * Sealed, so a `when` must handle NoEvidence separately. An empty Installed and a NoEvidence both
 * install nothing, but they mean different things and must not be merged.
 */
sealed interface Resolution {

    /** The audit trail: the settled records of the plan, then one record per probed candidate. */
    val records: List<ResolutionRecord>

    /**
     * @property addresses catalogue-resolved concrete addresses, keyed by parameter name. Only
     *   entries that *differ* from the ParamDef default are present.
     * @property records the full audit trail.
     * @property installedCount how many addresses were swapped.
     */
    data class Installed(
        val addresses: Map<String, Address>,
        override val records: List<ResolutionRecord>,
        val installedCount: Int,
    ) : Resolution

    /**
     * The round produced no answer to act on, so nothing was installed.
     *
     * This is deliberately not [Installed] with an empty map. An empty [Installed] means *the
     * catalogue agreed with every default* — a real, positive result. This means *the probe round
     * said nothing the resolver could use*, anywhere.
     *
     * @property reason why no probe result could be used.
     */
    data class NoEvidence(
        override val records: List<ResolutionRecord>,
        val reason: String,
    ) : Resolution
}
