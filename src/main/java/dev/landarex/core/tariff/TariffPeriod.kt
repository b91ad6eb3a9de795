package dev.landarex.core.tariff

import dev.landarex.core.charging.ChargeType
import java.time.LocalDate
import java.time.ZoneId

/**
 * Your tariff as it stands from [startMillis] onwards, until the next period begins.
 *
 * AC and DC are priced separately, each with its own loss percentage.
 */
data class TariffPeriod(
    val startMillis: Long,
    val acPricePerKwh: Double,
    val dcPricePerKwh: Double,
    val acLossPercent: Double = DEFAULT_AC_LOSS_PERCENT,
    val dcLossPercent: Double = DEFAULT_DC_LOSS_PERCENT,
    val tripRule: TripPricingRule = TripPricingRule.HomeRate,
) {
    /** The loss for [type], clamped to [MIN_LOSS_PERCENT]..[MAX_LOSS_PERCENT]. */
    fun lossPercent(type: ChargeType): Double =
        (
            when (type) {
                ChargeType.AC -> acLossPercent
                ChargeType.DC -> dcLossPercent
            }
        ).coerceIn(MIN_LOSS_PERCENT, MAX_LOSS_PERCENT)

    /**
     * Prices come back as stored; only losses are clamped.
     */
    fun pricePerKwh(type: ChargeType): Double =
        when (type) {
            ChargeType.AC -> acPricePerKwh
            ChargeType.DC -> dcPricePerKwh
        }

    companion object {
        /** A period from single rates, or null when neither rate is given. */
        fun fromRates(
            startMillis: Long,
            acPrice: Double?,
            dcPrice: Double?,
            acLoss: Double = DEFAULT_AC_LOSS_PERCENT,
            dcLoss: Double = DEFAULT_DC_LOSS_PERCENT,
            tripRule: TripPricingRule = TripPricingRule.HomeRate,
        ): TariffPeriod? {
            // One rate is enough; the missing one falls back to it.
            val base = acPrice ?: dcPrice ?: return null
            // With only DC given, AC takes the DC rate: ac null, dc 0.40 gives 0.40 for both; ac
            // 0.30, dc null gives 0.30 for both.
            return TariffPeriod(
                startMillis = startMillis,
                acPricePerKwh = base,
                dcPricePerKwh = dcPrice ?: base,
                acLossPercent = acLoss,
                dcLossPercent = dcLoss,
                tripRule = tripRule,
            )
        }

        /** Local midnight of [date] in [zone], in epoch milliseconds. */
        fun startOfDayMillis(
            date: LocalDate,
            zone: ZoneId,
        ): Long = date.atStartOfDay(zone).toInstant().toEpochMilli()

        /** Default charging losses. */
        const val DEFAULT_AC_LOSS_PERCENT: Double = 10.0
        const val DEFAULT_DC_LOSS_PERCENT: Double = 5.0

        /** Bounds for a loss percentage. */
        internal const val MIN_LOSS_PERCENT = 0.0
        /**
         * A stored loss of 150 reads back as 90 and -5 as 0; the fields themselves keep the raw
         * value.
         */
        internal const val MAX_LOSS_PERCENT = 90.0
    }
}
