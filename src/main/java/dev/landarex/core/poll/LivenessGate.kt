package dev.landarex.core.poll

import dev.landarex.core.param.DefaultParams

/**
 * Decides whether a transport contact is a car at all. Source-agnostic: works
 * on whatever the source returned, never a per-source flag.
 */
object LivenessGate {

    /**
     * A snapshot is a live BYD car only when it carries a real telemetry
     * signal. An empty-ish snapshot means the source could not actually talk
     * to a car.
     */
    fun isLive(snapshot: VehicleSnapshot): Boolean =
        DefaultParams.PRIMARY_SIGNALS.any { it in snapshot.values }
}
