package dev.landarex.core.tariff

import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.TripRecord

/**
 * Turns energy into money: what a charging session cost and what a trip's energy cost.
 */
object Pricing {

    /**
     * Price one charging session, or null when a price was typed in (then it is exactly what was
     * paid), when the session has no energy to price, or when the tariff has no period covering the
     * day it happened.
     */
    fun priceCharge(session: ChargingSession, timeline: TariffTimeline): PricedAmount? {
        // A typed-in price is exactly what was paid, so no estimate is made.
        if (session.pricedByHand) return null
        val energy = session.energyKwh ?: return null
        // A session with no recorded type is priced at the AC rate and loss.
        val type = session.type ?: ChargeType.AC
        // The period is chosen by when the session started, even if the session ran past a period
        // change.
        val period = timeline.at(session.startMillis) ?: return null
        val price = period.pricePerKwh(type)
        val loss = period.lossPercent(type)

        val meter = session.meterReadingKwh
        // A zero or negative reading is ignored, and the session falls back to grossing up the
        // pack energy.
        return if (meter != null && meter > 0.0) {
            // An exact reading, so there is nothing to estimate.
            PricedAmount(
                cost = meter * price,
                pricePerKwh = price,
                billedKwh = meter,
                why = say(Wording.PRICE_WHY_METER_READING),
            )
        } else {
            // For example, 30 kWh into the pack at 10% loss bills 30 / 0.9 = 33.33 kWh.
            val billed = billedKwh(energy, loss)
            PricedAmount(
                cost = billed * price,
                pricePerKwh = price,
                lossPercent = loss,
                billedKwh = billed,
                why = say(Wording.PRICE_WHY_PACK_GROSSED_UP, Say.Amount(loss, Measure.PERCENT)),
            )
        }
    }

    /** Price a trip's fuel, or null when there is no energy to price or no applicable period. */
    fun priceTrip(
        trip: TripRecord,
        timeline: TariffTimeline,
        walk: PackPriceWalk,
    ): PricedAmount? {
        // The trip is priced on its own energy figure. No chargepoint loss is added.
        val energy = trip.energyKwh ?: return null
        val period = timeline.at(trip.startMillis) ?: return null
        // The period is chosen by when the trip started, and the walk price is read at that same
        // moment.
        val resolved = rateForTrip(trip, period, walk)
        return PricedAmount(
            cost = energy * resolved.pricePerKwh,
            pricePerKwh = resolved.pricePerKwh,
            billedKwh = energy,
            why = resolved.why,
            estimated = resolved.estimated,
        )
    }

    /**
     * The average chargepoint loss measured over the sessions of [type] that recorded both what the
     * pack took and what the meter counted, or null when there is no such session.
     */
    fun measuredLossPercent(sessions: List<ChargingSession>, type: ChargeType): Double? =
        sessions
            .mapNotNull { session ->
                if (session.type != type) return@mapNotNull null
                val meter = session.meterReadingKwh ?: return@mapNotNull null
                val pack = session.energyKwh ?: return@mapNotNull null
                // Skips readings that show no loss, or less energy metered than the pack took.
                // This also keeps the division by meter above zero. For example, meter 22 and pack
                // 20 give 9.09%.
                if (meter <= pack || meter <= 0.0) return@mapNotNull null
                (meter - pack) / meter * PERCENT
            }
            .takeIf { it.isNotEmpty() }
            ?.average()

    /** Grosses a pack figure up by the charging loss, clamped to 0..90 percent. */
    fun billedKwh(packKwh: Double, lossPercent: Double): Double {
        // The 90% cap keeps the divisor at 0.1 or more. A loss of 100% or above would divide by
        // zero or turn the result negative.
        val loss = lossPercent.coerceIn(0.0, 90.0)
        return packKwh / (1.0 - loss / PERCENT)
    }

    // --- internals ---------------------------------------------------------------------------

    /** A resolved rate and the words for how it was found. */
    data class Rate(val pricePerKwh: Double, val why: Say, val estimated: Boolean = false)

    /** A trip's rate: the period's trip rule, resolved. */
    private fun rateForTrip(trip: TripRecord, period: TariffPeriod, walk: PackPriceWalk): Rate =
        when (val rule = period.tripRule) {
            is TripPricingRule.Fixed ->
                Rate(rule.pricePerKwh, say(Wording.PRICE_WHY_FIXED_RATE))
            /**
             * The home rate is taken to be the period's AC price.
             */
            TripPricingRule.HomeRate ->
                Rate(period.acPricePerKwh, say(Wording.PRICE_WHY_PERIOD_HOME_RATE))
            TripPricingRule.DcRate ->
                Rate(period.dcPricePerKwh, say(Wording.PRICE_WHY_PERIOD_DC_RATE))
            TripPricingRule.FromCharges -> {
                // Read at the trip's start, so only charges that ended by then count.
                val atTheTime = walk.priceAt(trip.startMillis)
                when {
                    // No recent charge to price from, so the period's AC rate is used.
                    atTheTime == null ->
                        Rate(period.acPricePerKwh, say(Wording.PRICE_WHY_NO_RECENT_CHARGE))
                    // Much of the average still rests on the seed price, so the rate is flagged as estimated.
                    atTheTime.materiallySeeded ->
                        Rate(
                            atTheTime.pricePerKwh,
                            say(
                                Wording.PRICE_WHY_PACK_AVERAGE_SEEDED,
                                Say.Amount(atTheTime.seedFraction * PERCENT, Measure.PERCENT),
                            ),
                            estimated = true,
                        )
                    else -> Rate(atTheTime.pricePerKwh, say(Wording.PRICE_WHY_PACK_AVERAGE))
                }
            }
        }

    private const val PERCENT = 100.0
}
