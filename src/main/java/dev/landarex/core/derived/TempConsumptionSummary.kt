package dev.landarex.core.derived

/** Medians of the chart points in three regimes. null = too few points in that regime yet. */
data class TempConsumptionSummary(
    val coldMedian: Double?, val mildMedian: Double?, val warmMedian: Double?,
    val coldCount: Int, val mildCount: Int, val warmCount: Int,
) {
    /**
     * A cold-vs-warm headline needs BOTH the cold and the warm regimes to have a median — before that, the
     * headline must not appear.
     */
    val headlineComparable: Boolean get() = coldMedian != null && warmMedian != null
}
