/*
 * Captures everything the scatter plot needs to draw (axes, labels, colors, paint, animation
 * progress, chart data, points, ticks and grid lines) and passes it on when the DrawScope callback
 * runs.
 */
package dev.landarex.ui.screens.trips

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import dev.landarex.core.derived.TempConsumptionChart
import dev.landarex.ui.theme.CarColors

class TripTemperatureScreenLambda3(
    private val density: Density,
    private val xAxis: PlotAxis,
    private val colors: CarColors,
    private val paint: Paint,
    private val xLabel: String,
    private val yAxis: PlotAxis,
    private val yLabel: String,
    private val progress: Animatable<Float, *>,
    private val chart: TempConsumptionChart,
    private val points: List<*>,
    private val xTicks: ArrayList<*>,
    private val yTicks: ArrayList<*>,
    private val gridLines: ArrayList<*>,
) : Function1<DrawScope, Unit> {

    override fun invoke(scope: DrawScope) {
        // Arguments go in constructor order with scope appended last, so adding or reordering a
        // field means changing this call to match drawScatterPlot's parameter order; progress is
        // passed as the Animatable object, not as a read value.
        return drawScatterPlot(
            density,
            xAxis,
            colors,
            paint,
            xLabel,
            yAxis,
            yLabel,
            progress,
            chart,
            points,
            xTicks,
            yTicks,
            gridLines,
            scope
        )
    }
}
