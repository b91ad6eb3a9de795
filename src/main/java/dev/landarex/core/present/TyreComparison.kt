package dev.landarex.core.present

/**
 * Live tyre-pressure comparison: flags a wheel running meaningfully lower than
 * the median of the car's other clean readings.
 *
 * The comparison is relative rather than against an absolute pressure: only
 * finite, positive readings count, at least [MIN_READINGS] of them are needed,
 * and a wheel more than [LOW_FRACTION] below their median is flagged.
 */
object TyreComparison {
    /** A wheel more than this fraction below the median of the clean readings is flagged. */
    const val LOW_FRACTION: Double = 0.10

    /** Comparison needs at least three clean readings. */
    const val MIN_READINGS: Int = 3

    fun flagged(pressures: Map<CarCorner, Double?>): Set<CarCorner> {
        // Null, NaN, infinite, zero and negative readings are dropped before they are counted.
        val clean = pressures
            .filter { (_, value) -> value != null && value.isFinite() && value > 0.0 }
            .mapValues { it.value!! }
        if (clean.size < MIN_READINGS) return emptySet()
        // The median includes the wheel being tested. For example, with 2.4, 2.4, 2.4 and 2.0, the
        // median is 2.4 and the threshold is 2.16, so only the 2.0 wheel is flagged.
        val median = median(clean.values.sorted())
        if (median <= 0.0) return emptySet()
        return clean.filterValues { it < median * (1.0 - LOW_FRACTION) }.keys
    }

    /** Median of an ascending-sorted, non-empty list. */
    private fun median(sorted: List<Double>): Double {
        val mid = sorted.size / 2
        // With an even count, the two middle values are averaged.
        return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid] + sorted[mid - 1]) / 2.0
    }
}
