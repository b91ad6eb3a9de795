package dev.landarex.core.derived

import dev.landarex.core.energy.Consumption
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.TripRecord

object TripConsumption {

    // Trips covering less than this are dominated by measurement noise and are
    // excluded from the exponential average.
    const val EMA_MIN_TRIP_KM = 1.0

    // Weights applied to the most recent eligible trips, newest first.
    val WEIGHTS: List<Double> = listOf(0.5, 0.3, 0.2)

    // Only this many of the most recent eligible trips feed the weighted average.
    const val WEIGHTED_TRIP_COUNT = 3

    // Minimum trip distance for a trip to count towards the weighted average.
    const val WEIGHTED_MIN_TRIP_KM = 3.0

    // Returned by weightedRecent when no eligible trip exists.
    const val CONSERVATIVE_FALLBACK = 20.0

    // Per-100 values above this are treated as signal-dropout outliers and are
    // excluded from the exponential average rather than folded in.
    const val EMA_OUTLIER_CEILING = 50.0

    // Weight given to the newest trip in the exponential average.
    const val EMA_ALPHA = 0.3

    // Exponential moving average of per-trip consumption, oldest trip first.
    // Returns NotYet when no trip is eligible, or when the resulting average
    // does not itself pass Consumption.accept().
    fun exponentialAverage(trips: List<TripRecord>): Gated<Double> {
        // Stays null until the first eligible trip, which seeds the average directly instead of
        // being decayed in from zero.
        var average: Double? = null
        var eligibleTrips = 0
        // Oldest first, so the newest trip is folded in last and gets EMA_ALPHA. For example, 20
        // then 30 gives 20 * 0.7 + 30 * 0.3 = 23.
        trips.sortedBy { it.startMillis }.forEach { trip ->
            consumptionFor(trip, EMA_MIN_TRIP_KM)?.let { perHundred ->
                // Implausibly high per-100 values from signal dropouts are
                // skipped instead of poisoning the whole history.
                if (perHundred > EMA_OUTLIER_CEILING) return@let
                val usable = Consumption.accept(perHundred) ?: return@let
                average = average?.let { previous ->
                    previous * (1 - EMA_ALPHA) + usable * EMA_ALPHA
                } ?: usable
                eligibleTrips++
            }
        }
        val observed = average
            ?: return Gated.NotYet(say(Wording.CONSUMPTION_NO_ELIGIBLE_TRIP))
        // Only a figure that itself passes accept() may become Available; the
        // smoothed average can drift outside the plausible range even though
        // every sample passed.
        return Consumption.accept(observed)
            ?.let {
                // An Available figure must have at least one trip folded in.
                require(eligibleTrips > 0)
                Gated.Available(it)
            }
            ?: Gated.NotYet(say(Wording.CONSUMPTION_AVERAGE_IMPLAUSIBLE))
    }

    // Recency-weighted mean of the most recent eligible trips' per-100
    // consumption, newest first. The weights are renormalised to the number of
    // trips available; CONSERVATIVE_FALLBACK is returned when none is eligible.
    fun weightedRecent(trips: List<TripRecord>): Double {
        // Eligibility and plausibility filters run before take, so skipped trips never use up one
        // of the WEIGHTED_TRIP_COUNT slots.
        val perHundred = trips
            .sortedByDescending { it.startMillis }
            .mapNotNull { consumptionFor(it, WEIGHTED_MIN_TRIP_KM) }
            // Drop values that do not pass the plausibility check, so a single
            // pathological sample cannot poison the weighted mean.
            .mapNotNull { Consumption.accept(it) }
            .take(WEIGHTED_TRIP_COUNT)
        if (perHundred.isEmpty()) {
            // The fallback is returned as is and is not passed through Consumption.accept.
            return CONSERVATIVE_FALLBACK
        }
        // WEIGHTS must hold at least WEIGHTED_TRIP_COUNT entries, or zip drops the extra trips.
        // For example, 18 and 24 give (18 * 0.5 + 24 * 0.3) / 0.8 = 20.25.
        val weights = WEIGHTS.take(perHundred.size)
        val weighted = perHundred.zip(weights).sumOf { (value, weight) -> value * weight }
        return weighted / weights.sum()
    }

    // Per-100 consumption for a single trip, or null when it is not eligible.
    // Shared by the exponential and the weighted average.
    private fun consumptionFor(trip: TripRecord, minDistanceKm: Double): Double? {
        // A zero-distance drain has no meaningful rate and would dominate the
        // averages.
        if (trip.zeroDistanceDrain) return null
        // A trip missing either reading is ineligible rather than counted as zero.
        val distance = trip.distanceKm ?: return null
        val energy = trip.energyKwh ?: return null
        // Short trips and trips without positive energy are not counted.
        if (distance < minDistanceKm || energy <= 0) return null
        // Distance is at least minDistanceKm here, so it is never zero or negative.
        return Consumption.per100(energy, distance)
    }
}
