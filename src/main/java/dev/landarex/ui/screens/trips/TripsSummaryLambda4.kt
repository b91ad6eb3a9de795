/*
 * Wraps a chart-drawing call as a DrawScope lambda. The constructor captures every value the
 * drawing needs, and invoke forwards them unchanged to chartDraw, with the scope passed last.
 */
package dev.landarex.ui.screens.trips

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import dev.landarex.core.present.ChartBar
import dev.landarex.ui.theme.CarColors

/**
 * Implements Function1 so an instance can be passed wherever a (DrawScope) -> Unit draw lambda is
 * expected.
 */
class TripsSummaryLambda4(
    private val density: Density,
    private val strokeWidth: Float,
    private val paint: Paint,
    private val label: String,
    private val value: Double?,
    private val unit: String,
    private val unitPaint: Paint,
    private val colors: CarColors,
    private val points: ArrayList<*>,
    private val labels: List<*>,
    private val values: FloatArray,
    private val axis: ChartAxis,
    private val bars: ArrayList<*>,
    private val spacing: Double,
    private val index: Int?,
    private val bar: ChartBar,
    private val text1: String,
    private val text2: String,
    private val paint2: Paint,
    private val paint3: Paint,
    private val animatable: Animatable<*, *>,
    private val list: ArrayList<*>,
) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        // Arguments follow chartDraw's parameter order. Several neighbours share a type (the Paint
        // and String values), so swapping them would still compile but draw the wrong text or
        // style.
        chartDraw(
            density,
            strokeWidth,
            paint,
            label,
            value,
            unit,
            unitPaint,
            colors,
            points,
            labels,
            values,
            axis,
            bars,
            spacing,
            index,
            bar,
            text1,
            text2,
            paint2,
            paint3,
            animatable,
            list,
            scope,
        )
    }
}
