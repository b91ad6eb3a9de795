package dev.landarex.core.tariff

/**
 * Every tariff you have ever had, in order.
 *
 * Periods sharing a start time collapse into the last one given.
 */
class TariffTimeline(periods: List<TariffPeriod>) {
    /**
     * associateBy keeps the last period per start, so with() appending makes the new one win;
     * sorting after that has no ties to order.
     */
    val periods: List<TariffPeriod> =
        periods
            .associateBy { it.startMillis }
            .values
            .sortedBy { it.startMillis }

    /** The period standing at [millis], the first one before any began; null only when empty. */
    fun at(millis: Long): TariffPeriod? = periods.lastOrNull { it.startMillis <= millis } ?: periods.firstOrNull()

    val isEmpty: Boolean get() = periods.isEmpty()

    /** Adds [period], replacing any with the same start. */
    fun with(period: TariffPeriod): TariffTimeline = TariffTimeline(periods + period)

    /**
     * Seeded at 0L, so the one period stands for all later times; losses take their defaults.
     */
    companion object {
        /** A timeline from single rates; empty when neither rate is given. */
        fun seededFrom(
            acPrice: Double?,
            dcPrice: Double?,
            tripRule: TripPricingRule = TripPricingRule.HomeRate,
        ): TariffTimeline = TariffTimeline(listOfNotNull(TariffPeriod.fromRates(0L, acPrice, dcPrice, tripRule = tripRule)))
    }
}
