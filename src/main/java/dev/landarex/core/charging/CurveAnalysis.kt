package dev.landarex.core.charging

/**
 * The curve a buffer has built, flattened to points, and its summary.
 */
object CurveAnalysis {

    /** A gap longer than this is treated as unwatched, not a slow sample. */
    const val UNWATCHED_GAP_MILLIS: Long = 120_000L

    /** How many points a session stores before thinning. */
    const val MAX_STORED_POINTS: Int = 1_500

    /**
     * Thin a long curve to [max] points without losing its shape, for storing.
     * Always keeps the first and last points and the peak.
     */
    fun cap(points: List<CurvePoint>, max: Int = MAX_STORED_POINTS): List<CurvePoint> {
        // A curve already within the limit is returned as the same list, unsorted.
        if (points.size <= max) return points
        val ordered = points.sortedBy { it.atMillis }
        // Seeds the first, last and peak indexes; the set drops repeats, so a peak at either edge
        // leaves two seeds.
        val keep = sortedSetOf(0, ordered.lastIndex, ordered.indices.maxByOrNull { ordered[it].powerKw } ?: 0)
        // For example, 3,000 points thinned to 1,500 gives a step of 2.0, taking every second
        // index.
        val step = ordered.size.toDouble() / max
        var i = 0.0
        // The seeds always stay, so a limit below three still returns up to three points.
        while (keep.size < max && i < ordered.size) {
            keep += i.toInt().coerceIn(0, ordered.lastIndex)
            i += step
        }
        return keep.sorted().map { ordered[it] }
    }

    /**
     * Extend a charge's edges beyond the watched samples when the state of
     * charge says it began earlier or ended later than it was seen.
     *
     * The unseen part is estimated from the pack size and the power at the
     * edge point, and clamped to [minStartMillis] and [maxEndMillis]. Nothing
     * is done without a known pack size.
     */
    fun extend(
        summary: CurveSummary,
        points: List<CurvePoint>,
        startSocPercent: Double?,
        minStartMillis: Long,
        endSocPercent: Double?,
        maxEndMillis: Long,
        packKwh: Double?,
    ): CurveSummary {
        if (points.isEmpty()) return summary
        val ordered = points.sortedBy { it.atMillis }
        var start = summary.startMillis
        var end = summary.endMillis

        if (packKwh != null) {
            val first = ordered.first()
            // Positive power is required because it is the divisor below.
            if (startSocPercent != null && first.socPercent != null && first.powerKw > 0) {
                // Only a start charge below the first seen charge adds time.
                val unseen = first.socPercent - startSocPercent
                if (unseen > 0) {
                    // For example, 10 % of a 60 kWh pack at 30 kW is 6 kWh / 30 kW = 0.2 h =
                    // 720,000 ms.
                    val millis = unseen / 100.0 * packKwh / first.powerKw * 3_600_000.0
                    start = (start - millis.toLong()).coerceAtLeast(minStartMillis)
                }
            }
            val last = ordered.last()
            if (endSocPercent != null && last.socPercent != null && last.powerKw > 0) {
                val unseen = endSocPercent - last.socPercent
                if (unseen > 0) {
                    val millis = unseen / 100.0 * packKwh / last.powerKw * 3_600_000.0
                    end = (end + millis.toLong()).coerceAtMost(maxEndMillis)
                }
            }
        }
        // Never shrink what the samples actually showed.
        return summary.copy(startMillis = start.coerceAtMost(summary.startMillis), endMillis = end.coerceAtLeast(summary.endMillis))
    }

    /** Summarise a curve, or null if it has no points. */
    fun summarise(points: List<CurvePoint>): CurveSummary? {
        if (points.isEmpty()) return null
        val ordered = points.sortedBy { it.atMillis }
        var millisCharging = 0L
        var kwMillis = 0.0
        // A single point yields no intervals, so its average power is null.
        for (i in 0 until ordered.lastIndex) {
            val gap = ordered[i + 1].atMillis - ordered[i].atMillis
            // Repeated timestamps and gaps over two minutes add neither energy nor time.
            if (gap <= 0 || gap > UNWATCHED_GAP_MILLIS) continue
            // Trapezoid rule: 40 kW then 50 kW over 10 s adds 45 kW × 10,000 ms.
            val avgKw = (ordered[i + 1].powerKw + ordered[i].powerKw) / 2.0
            kwMillis += avgKw * gap
            millisCharging += gap
        }
        // NaN and infinite temperatures are left out of the statistics.
        val temps = ordered.mapNotNull { it.batteryTempC }.filter { it.isFinite() }
        // The sample count includes points whose intervals were skipped above.
        return CurveSummary(
            startMillis = ordered.first().atMillis,
            endMillis = ordered.last().atMillis,
            peakPowerKw = ordered.maxOf { it.powerKw },
            averagePowerKw = if (millisCharging > 0) kwMillis / millisCharging else null,
            batteryTempMinC = temps.minOrNull(),
            batteryTempAvgC = if (temps.isEmpty()) null else temps.average(),
            batteryTempMaxC = temps.maxOrNull(),
            pointCount = points.size,
        )
    }

    /**
     * Milliseconds from [socFrom] to [socTo].
     * Null if the curve does not cover that span.
     */
    fun timeBetweenSoc(points: List<CurvePoint>, socFrom: Double, socTo: Double): Long? {
        val withSoc = points.filter { it.socPercent?.isFinite() == true }.sortedBy { it.atMillis }
        if (withSoc.isEmpty()) return null
        // If we never saw the state as low as socFrom, the curve we have
        // starts too high to measure this window.
        if (withSoc.first().socPercent!! > socFrom) return null
        val begin = withSoc.firstOrNull { it.socPercent!! >= socFrom } ?: return null
        // The search starts at the begin point, so a target at or below the start gives zero,
        // returned as null.
        val end = withSoc.firstOrNull { it.atMillis >= begin.atMillis && it.socPercent!! >= socTo } ?: return null
        val ms = end.atMillis - begin.atMillis
        return if (ms > 0) ms else null
    }
}
