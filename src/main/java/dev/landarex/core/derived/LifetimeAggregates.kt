package dev.landarex.core.derived

import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.energy.PackCapacity

/** Lifetime charging totals and equivalent full cycles. */
object LifetimeAggregates {
    /** Totals over the recorded charging sessions, with AC and DC energy split out. */
    fun sinceInstall(sessions: List<ChargingSession>, capacityKwh: Double?): LifetimeTotals {
        val ac = sessions.filter { it.type == ChargeType.AC }
        val dc = sessions.filter { it.type == ChargeType.DC }
        // Sessions without energy add zero but still count in sessions.
        val energy = sessions.sumOf { it.energyKwh ?: 0.0 }
        return LifetimeTotals(
                scope = LifetimeScope.SINCE_INSTALL,
                totalKwh = energy,
                acKwh = ac.sumOf { it.energyKwh ?: 0.0 },
                dcKwh = dc.sumOf { it.energyKwh ?: 0.0 },
                sessionCount = sessions.size,
                equivalentFullCycles = cycles(energy, capacityKwh),
        )
    }

    /** Totals over the vehicle's life; null if the charged energy is missing, non-finite or negative. */
    fun vehicleLife(chargedKwh: Double?, capacityKwh: Double?): LifetimeTotals? {
        val energy = chargedKwh?.takeIf { it.isFinite() && it >= 0.0 } ?: return null
        return LifetimeTotals(
                scope = LifetimeScope.VEHICLE_LIFE,
                totalKwh = energy,
                equivalentFullCycles = cycles(energy, capacityKwh),
        )
    }

    /**
     * Time-weighted average SoC % over fromMillis..toMillis, holding each reading until the next
     * one arrives or toMillis, whichever comes first. null when there are no readings or the
     * window is empty.
     */
    fun averageSocPercent(
            events: List<Pair<Long, Double>>,
            fromMillis: Long,
            toMillis: Long,
    ): Double? {
        if (toMillis <= fromMillis) return null
        val polls = events.sortedBy { it.first }
        if (polls.isEmpty()) return null
        // The loop overwrites this, so it ends as the last reading at or before fromMillis. With
        // none, the first reading is held back to fromMillis.
        var cur = polls.firstOrNull { it.first <= fromMillis }?.second ?: polls.first().second
        var cursor = fromMillis
        var integral = 0.0
        for ((t, v) in polls) {
            if (t > fromMillis) {
                // Readings at or after toMillis do not affect the result.
                if (t >= toMillis) break
                integral += cur * (t - cursor)
                cursor = t
            }
            // Readings at or before fromMillis only set the starting value.
            cur = v
        }
        // Example: over 0..10 with 50 at 0 and 70 at 4, the result is (50×4 + 70×6)/10 = 62.
        return (integral + cur * (toMillis - cursor)) / (toMillis - fromMillis)
    }

    /**
     * Null when the capacity is not accepted. 1200 kWh over 60 kWh is 20 cycles.
     */
    private fun cycles(chargedKwh: Double, capacityKwh: Double?): Double? =
            PackCapacity.accept(capacityKwh)?.let { chargedKwh / it }
}
