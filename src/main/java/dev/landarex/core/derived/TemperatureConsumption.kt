package dev.landarex.core.derived

import dev.landarex.core.energy.Consumption
import dev.landarex.core.text.Countable
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.TripRecord
import kotlin.math.floor

/**
 * Temperature vs consumption: relates each trip's average outside temperature to its energy per 100 km,
 * and withholds the chart until there are enough trips over a wide enough temperature span.
 *
 * Average trip temperature = mean(start, end) of the trip's outside temperatures.
 *
 * Consumption is the trip's own figure, else [Consumption.per100] on the trip distance, gated by
 * [Consumption.accept].
 */
object TemperatureConsumption {
    /** Bin width in °C. */
    const val BIN_WIDTH_C = 5.0
    /** A trip under this distance is excluded from the scatter. */
    const val MIN_TRIP_KM = 5.0

    /** Minimum filled buckets for the chart's bucket medians to be trusted. */
    const val MIN_FILLED_BINS = 3

    /** Minimum temperature span across all points. */
    const val MIN_SPAN_C = 15.0

    /** Minimum usable trips before a chart is shown. */
    const val MIN_TRIPS = 8

    /** Minimum points in a regime for its median to count. */
    const val MIN_TRIPS_PER_BUCKET = 3

    /** Below this average trip temperature it is genuinely cold. */
    const val COLD_BELOW_C = 5.0

    /** Above this it is genuinely warm. */
    const val WARM_ABOVE_C = 20.0

    /** Index of the 5 °C bin a temperature falls into. */
    fun binOf(temperatureC: Double): Int = Math.floorDiv(floor(temperatureC).toInt(), 5)

    fun chart(trips: List<TripRecord>): Gated<TempConsumptionChart> {
        val points = pointsFrom(trips)
        if (points.size < MIN_TRIPS) {
            return Gated.NotYet(say(Countable.TEMPERATURE_NEEDS_MORE_TRIPS, points.size, points.size, MIN_TRIPS))
        }
        // Taking max and min is safe here because the trip-count gate above leaves at least eight
        // points.
        val span = points.maxOf { it.temperatureC } - points.minOf { it.temperatureC }
        if (span < MIN_SPAN_C) {
            return Gated.NotYet(
                say(
                    Wording.TEMPERATURE_SPAN_TOO_NARROW,
                    Say.Amount(span, Measure.CELSIUS),
                    Say.Amount(MIN_SPAN_C, Measure.CELSIUS),
                ),
            )
        }
        // Bins are 5 °C wide and floored, so -0.5 °C lands in bin -1 (-5 up to 0) and 4.9 °C lands
        // in bin 0.
        val medians = points
            .groupBy { binOf(it.temperatureC) }
            .mapNotNull { (idx, ps) -> ps.map { it.kwhPer100 }.medianOrNull()?.let { idx to it } }
            .toMap()
        // The chart is still returned with fewer than three filled bins; the flag only says
        // whether the bin medians can be trusted.
        return Gated.Available(
            TempConsumptionChart(
                points,
                medians,
                summarise(points),
                medians.size >= MIN_FILLED_BINS,
            ),
        )
    }

    fun pointsFrom(trips: List<TripRecord>): List<TempConsumptionPoint> =
        trips.mapNotNull { trip ->
            if (trip.zeroDistanceDrain) return@mapNotNull null
            // Trips with no distance, under 5 km, or with a rejected consumption are left out.
            val km = trip.distanceKm ?: return@mapNotNull null
            if (km < MIN_TRIP_KM) return@mapNotNull null
            // The trip's stored consumption first, else computed from its energy and distance.
            val per100 = Consumption.accept(trip.kwhPer100 ?: Consumption.per100(trip.energyKwh, km))
                ?: return@mapNotNull null
            // A trip with neither a start nor an end temperature cannot be placed on the
            // temperature axis.
            val temp = meanTemperature(trip) ?: return@mapNotNull null
            TempConsumptionPoint(temp, per100, km)
        }

    fun summarise(points: List<TempConsumptionPoint>): TempConsumptionSummary {
        // A regime with under three points gets no median, but its count is still reported.
        fun median(ps: List<TempConsumptionPoint>): Double? =
            if (ps.size < MIN_TRIPS_PER_BUCKET) null else ps.map { it.kwhPer100 }.medianOrNull()

        val cold = points.filter { it.temperatureC < COLD_BELOW_C }
        val warm = points.filter { it.temperatureC > WARM_ABOVE_C }
        // Exactly 5 °C and exactly 20 °C count as mild, not cold or warm.
        val mild = points.filter { it.temperatureC in COLD_BELOW_C..WARM_ABOVE_C }
        return TempConsumptionSummary(
            median(cold), median(mild), median(warm),
            cold.size, mild.size, warm.size,
        )
    }

    /** Mean of start and end temperature; a single side is used if only that one is present. */
    private fun meanTemperature(t: TripRecord): Double? {
        val s = t.outsideTempStartC
        val e = t.outsideTempEndC
        // A start of 10 °C and an end of 4 °C give 7 °C.
        return if (s != null && e != null) (s + e) / 2.0 else s ?: e
    }
}
