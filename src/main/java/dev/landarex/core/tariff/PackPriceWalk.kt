package dev.landarex.core.tariff

import dev.landarex.core.charging.ChargingSession

/**
 * The history of the pack's average charge price: what the average was after each charging session,
 * so [priceAt] can tell what the energy in the pack cost at a given moment.
 *
 * When the pack capacity is known, the state of charge at plug-in is used to weigh the energy already
 * inside against the new charge. Without it, each charge is taken as if the pack had been empty.
 */
class PackPriceWalk private constructor(private val steps: List<Step>) {

    /**
     * The pack's average price at [atMillis], or null when nothing earlier is known or the latest
     * known price is older than [STALE_MILLIS].
     */
    fun priceAt(atMillis: Long): WalkPrice? {
        // The loop relies on steps being sorted by fromMillis. The last step starting at or before
        // atMillis wins. When two steps share a time, the later one in the list wins.
        var current: Step? = null
        for (step in steps) {
            if (step.fromMillis > atMillis) break
            current = step
        }
        val step = current ?: return null
        // A price exactly STALE_MILLIS old is still used. Only a strictly older one gives null.
        if (atMillis - step.fromMillis > STALE_MILLIS) return null
        return WalkPrice(step.pricePerKwh, step.seedFraction)
    }

    /** One charging session and what it left the average at. */
    data class Step(
        /** When it ended: the first moment the new price applies to the fuel, not the moment it was bought. */
        val fromMillis: Long,
        val pricePerKwh: Double,
        /** The share of the average that still comes from the starting seed price. */
        val seedFraction: Double,
    )

    /**
     * What the pack cost at a given moment.
     *
     * @property seedFraction the share of the price that still comes from the starting seed price.
     */
    data class WalkPrice(val pricePerKwh: Double, val seedFraction: Double) {
        /** True when the seed makes up more than [MATERIAL_SEED_FRACTION] of the price. */
        val materiallySeeded: Boolean
            get() = seedFraction > MATERIAL_SEED_FRACTION
    }

    companion object {
        val EMPTY = PackPriceWalk(emptyList())

        /** Above this seed fraction a walk price counts as materially seeded. */
        const val MATERIAL_SEED_FRACTION = 0.25

        /** A price older than sixty days is not used. */
        const val STALE_MILLIS = 60L * 24 * 60 * 60 * 1_000L

        /**
         * Walks every session that left a real energy and cost behind and replays the average.
         *
         * @param socCapacityKwh the pack capacity used to turn a state of charge into an energy fill.
         *   Null means the capacity is unknown; every charge is then taken as if the pack had been empty.
         */
        fun build(
            sessions: List<ChargingSession>,
            socCapacityKwh: Double?,
            timeline: TariffTimeline = TariffTimeline(emptyList()),
        ): PackPriceWalk {
            // The average must be replayed in the order charges began, because each step builds on
            // the price left by the one before.
            val ordered = sessions.sortedBy { it.startMillis }
            // With no sessions this looks up time 0. Nothing is walked in that case, so the seed
            // is never used.
            var pricePerKwh: Double? =
                timeline.at(ordered.firstOrNull()?.startMillis ?: 0L)?.acPricePerKwh
            // Before the first charge the pack is assumed to hold energy at the period's AC rate, all of it seed.
            var seedFraction = if (pricePerKwh != null) 1.0 else 0.0
            val walked = mutableListOf<Step>()

            for (session in ordered) {
                val energy = session.energyKwh ?: continue
                val cost = session.cost ?: continue
                if (energy <= 0.0) continue

                // Energy is known to be above zero here, so this division is safe. For example,
                // 18.0 cost over 36 kWh gives 0.50 per kWh.
                val chargePrice = cost / energy
                val socAtStart = session.socStartPercent
                // For example, 40% at plug-in on a 60 kWh pack gives 24 kWh already inside. A
                // negative state of charge counts as empty.
                val seedEnergy =
                    if (socCapacityKwh != null && socAtStart != null) {
                        (socAtStart / 100.0 * socCapacityKwh).coerceAtLeast(0.0)
                    } else {
                        0.0
                    }

                if (pricePerKwh == null || seedEnergy <= 0.0) {
                    // No price yet or no known energy already in the pack: the charge's own price stands.
                    pricePerKwh = chargePrice
                    seedFraction = 0.0
                } else {
                    // Worked example: a 0.30 average over 24 kWh, plus 36 kWh at 0.50, gives (7.2
                    // + 18) / 60 = 0.42.
                    pricePerKwh = (pricePerKwh * seedEnergy + chargePrice * energy) / (seedEnergy + energy)
                    // With the same numbers, a seed fraction of 1.0 becomes 0.4. Once the fraction
                    // is reset to 0 it only stays 0, since it is only ever multiplied.
                    seedFraction *= seedEnergy / (seedEnergy + energy)
                }
                // The step is keyed on the session's end, so a trip that starts mid-charge still
                // sees the previous average.
                walked += Step(session.endMillis, pricePerKwh, seedFraction)
            }
            // Sessions sorted by start can end out of order, so steps are re-sorted for priceAt.
            // Their prices keep the start-order replay.
            return PackPriceWalk(walked.sortedBy { it.fromMillis })
        }
    }
}
