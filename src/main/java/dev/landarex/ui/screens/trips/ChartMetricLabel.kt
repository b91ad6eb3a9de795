package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.core.present.ChartMetric

internal object ChartMetricLabel {
    @Composable
    operator fun invoke(it: ChartMetric): String {
        // Must run during composition, since stringResource reads the current resources.
        return stringResource(it.metricLabel())
    }
}
