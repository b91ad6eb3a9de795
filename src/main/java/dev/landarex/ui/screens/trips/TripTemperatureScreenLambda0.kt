/*
 * Holds a chart, modifier and change flags for a later recomposition of one of four chart
 * composables. invoke hands them, with the composer and flags it receives, to the restart function
 * that kind selects.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.derived.TempConsumptionChart

class TripTemperatureScreenLambda0(
    private val chart: TempConsumptionChart,
    private val modifier: Modifier,
    private val changed: Int,
    private val kind: Int,
) : Function2<Composer, Int, Unit> {

    // One class serves four restart lambdas; kind selects which composable is recomposed.
    override fun invoke(composer: Composer, flags: Int) {
        // Any kind other than 0, 1 or 2, including negative values, reaches the trend summary.
        return when (kind) {
            0 -> restartChartCard(chart, modifier, changed, composer, flags)
            1 -> restartScatterPlot(chart, modifier, changed, composer, flags)
            2 -> restartLegend(chart, modifier, changed, composer, flags)
            else -> restartTrendSummary(chart, modifier, changed, composer, flags)
        }
    }
}
