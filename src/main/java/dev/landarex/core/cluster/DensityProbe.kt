package dev.landarex.core.cluster

/** Pure judgements for the cluster density fix. */
object DensityProbe {

    /** Whether this refusal should be remembered as unsafe: only a LOST verdict with confirmed suspects. */
    fun shouldLearnUnsafe(verdict: WatchVerdict, suspectsConfirmed: Boolean): Boolean =
        verdict == WatchVerdict.LOST && suspectsConfirmed
}
