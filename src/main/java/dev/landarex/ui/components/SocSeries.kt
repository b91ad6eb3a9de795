package dev.landarex.ui.components

/**
 * SOC-over-time series: the raw [values], their [dashed] flags, and the
 * series' own timestamp bounds [startMillis]/[endMillis].
 */
data class SocSeries(
    val values: List<Float>,
    val dashed: List<Boolean>,
    val startMillis: Long,
    val endMillis: Long,
) {
    // At least two values are needed for a series.
    val hasData: Boolean get() = values.size >= 2
}
