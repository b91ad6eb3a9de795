package dev.landarex.core.safety

sealed interface GateVerdict {
    /**
     * Carries no detail; only [Blocked] says why a write was refused.
     */
    data object Allowed : GateVerdict

    /** [limitKmh] and [speedKmh] are the speed limit and the speed, where given. */
    data class Blocked(val reason: BlockReason, val limitKmh: Double?, val speedKmh: Double?) :
        GateVerdict
}
