/*
 * Bundles chart points, per-bin values, a summary and a trend-line flag.
 */
package dev.landarex.core.derived

data class TempConsumptionChart(
    val points: List<TempConsumptionPoint>,
    val bins: Map<Int, Double>,
    val summary: TempConsumptionSummary,
    val trendLineAllowed: Boolean,
)
