/*
 * Maps a ChartMetric to its localized label; the composable invoke resolves the string resource
 * that the private mapping picks for each metric.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.ChartMetric

/**
 * Called as ChartMetricLabel(metric) from composable code, because stringResource only works
 * during composition.
 */
internal object ChartMetricLabel {
    @Composable
    operator fun invoke(it: ChartMetric): String {
        return stringResource(it.metricLabel())
    }
}

/** The string naming [this] metric: consumption per 100 km, energy, or cost. */
private fun ChartMetric.metricLabel(): Int = when (this) {
    ChartMetric.PER_100 -> R.string.s_trips_metric_consumption
    ChartMetric.KWH -> R.string.s_trips_metric_energy
    ChartMetric.COST -> R.string.s_trips_metric_cost
}
