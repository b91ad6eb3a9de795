package dev.landarex.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

import dev.landarex.ui.theme.CarMotion
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType

/** Lowest and highest voltage on the 12 V dial. */
private const val AUX_LOW_V = 11.0
private const val AUX_HIGH_V = 15.5

/** The healthy 12 V band: resting to charging voltage. */
private const val AUX_RESTING_V = 12.5
private const val AUX_CHARGING_V = 14.7

/** The thermometer's scale, in °C. */
private const val THERMO_LOW_C = -20
private const val THERMO_HIGH_C = 60

/** The thermometer's labelled steps, in °C. */
private const val THERMO_STEP_C = 20

/** Guide lines of the SoC history, in percent. */
private val SOC_GUIDES = listOf(20f, 80f)

/** How many bubbles rise in a charging pack. */
private const val BUBBLES = 7

/** One bubble's climb, in ms. */
private const val BUBBLE_MS = 2600

private val TRACK_STROKE = 8.dp
private val LINE_STROKE = 2.5.dp
private val HAIRLINE = 1.dp
private val MARKER = 6.dp

/** An animated fraction that settles with the theme's motion, or jumps when motion is off. */
@Composable
private fun settled(target: Float, motion: CarMotion): State<Float> =
    animateFloatAsState(target, if (motion.enabled) motion.counting() else snap(), label = "chart")

/** A rounded track from [from] to [to] across the width, at mid height. */
private fun DrawScope.trackSegment(color: Color, from: Float, to: Float, thickness: Float) {
    val y = size.height / 2f
    drawLine(color, Offset(size.width * from, y), Offset(size.width * to, y), thickness, StrokeCap.Round)
}

/**
 * The 12 V dial: a half ring from [AUX_LOW_V] to [AUX_HIGH_V] with the healthy band marked and a
 * needle at [volts]; no needle while the voltage is unread.
 */
@Composable
fun AuxGauge(volts: Double?, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    val fraction = volts?.let { ((it - AUX_LOW_V) / (AUX_HIGH_V - AUX_LOW_V)).toFloat().coerceIn(0f, 1f) }
    val needle = settled(fraction ?: 0f, motion)
    Canvas(modifier) {
        val stroke = TRACK_STROKE.toPx()
        val radius = minOf(size.width / 2f, size.height) - stroke
        val centre = Offset(size.width / 2f, size.height - stroke / 2f)
        val topLeft = Offset(centre.x - radius, centre.y - radius)
        val arc = Size(radius * 2f, radius * 2f)
        fun sweep(v: Double) = ((v - AUX_LOW_V) / (AUX_HIGH_V - AUX_LOW_V)).toFloat() * 180f
        drawArc(colors.chartGrid, 180f, 180f, false, topLeft, arc, style = Stroke(stroke, cap = StrokeCap.Round))
        drawArc(
            colors.success,
            180f + sweep(AUX_RESTING_V),
            sweep(AUX_CHARGING_V) - sweep(AUX_RESTING_V),
            false,
            topLeft,
            arc,
            style = Stroke(stroke),
        )
        if (fraction != null) {
            val angle = PI * (1.0 + needle.value)
            val tip = Offset(
                centre.x + (radius * cos(angle)).toFloat(),
                centre.y + (radius * sin(angle)).toFloat(),
            )
            val ink = if (volts in AUX_RESTING_V..AUX_CHARGING_V) colors.textPrimary else colors.warning
            drawLine(ink, centre, tip, LINE_STROKE.toPx(), StrokeCap.Round)
            drawCircle(ink, MARKER.toPx(), centre)
        }
    }
}

/** A 0–100 % track with the span between [start] and [end] filled in [hue]. */
@Composable
fun SocSpanTrack(start: Int?, end: Int?, hue: Color, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    Canvas(modifier) {
        val thickness = size.height
        trackSegment(colors.chartGrid, 0f, 1f, thickness)
        if (start != null && end != null) {
            val from = minOf(start, end).coerceIn(0, 100) / 100f
            val to = maxOf(start, end).coerceIn(0, 100) / 100f
            trackSegment(hue, from, to, thickness)
        }
    }
}

/** A track filled to [fraction] (0..1) in [color]; empty while the fraction is unknown. */
@Composable
fun RateBarTrack(fraction: Float?, color: Color, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val fill = settled(fraction?.coerceIn(0f, 1f) ?: 0f, LocalCarMotion.current)
    Canvas(modifier) {
        val thickness = size.height
        trackSegment(colors.chartGrid, 0f, 1f, thickness)
        if (fraction != null && fill.value > 0f) trackSegment(color, 0f, fill.value, thickness)
    }
}

/**
 * The cell voltage spread on a track running to one and a half times [high]: the [low] and
 * [high] bounds marked and labelled, the spread as a dot in [colour].
 */
@Composable
fun CellSpreadTrack(
    spreadMv: Double?,
    colour: Color,
    lowLabel: String,
    highLabel: String,
    modifier: Modifier = Modifier,
    low: Double,
    high: Double,
) {
    val colors = LocalCarColors.current
    val style = LocalCarType.current.caption.copy(color = colors.textMuted)
    val measurer = rememberTextMeasurer()
    val span = high * 1.5
    val marker = settled(((spreadMv ?: 0.0) / span).toFloat().coerceIn(0f, 1f), LocalCarMotion.current)
    Canvas(modifier) {
        val labelHeight = measurer.measure(lowLabel, style).size.height.toFloat()
        val y = (size.height - labelHeight) / 2f
        val thickness = TRACK_STROKE.toPx()
        drawLine(colors.chartGrid, Offset(0f, y), Offset(size.width, y), thickness, StrokeCap.Round)
        for ((bound, label) in listOf(low to lowLabel, high to highLabel)) {
            val x = (bound / span).toFloat() * size.width
            drawLine(colors.textMuted, Offset(x, y - thickness), Offset(x, y + thickness), HAIRLINE.toPx())
            label(measurer, label, style, x, y + thickness)
        }
        if (spreadMv != null) drawCircle(colour, MARKER.toPx(), Offset(marker.value * size.width, y))
    }
}

/** Draws [text] centred on [x] with its top at [top], kept inside the canvas. */
private fun DrawScope.label(measurer: TextMeasurer, text: String, style: TextStyle, x: Float, top: Float) {
    val laid = measurer.measure(text, style)
    val left = (x - laid.size.width / 2f).coerceIn(0f, (size.width - laid.size.width).coerceAtLeast(0f))
    drawText(laid, topLeft = Offset(left, top))
}

/**
 * State of charge over time: the [series] as a line in [stroke] (dashed where the series marks
 * its values as estimated), guide lines in [bandStroke], a tick for each of [ticks] (labelled
 * unless [hideTickLabels]) and [nowLabel] at the right end.
 */
@Composable
fun SocHistoryChart(
    series: SocSeries,
    ticks: List<Pair<Long, String>>,
    hideTickLabels: Boolean,
    stroke: Color,
    bandStroke: Color,
    nowLabel: String,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    val style = LocalCarType.current.caption.copy(color = colors.textMuted)
    val measurer = rememberTextMeasurer()
    Canvas(modifier) {
        val labelHeight = measurer.measure(nowLabel, style).size.height.toFloat()
        val plotHeight = size.height - labelHeight - HAIRLINE.toPx() * 4
        fun y(soc: Float) = plotHeight * (1f - soc.coerceIn(0f, 100f) / 100f)
        val spanMs = (series.endMillis - series.startMillis).coerceAtLeast(1L)
        fun x(millis: Long) = ((millis - series.startMillis).toFloat() / spanMs) * size.width
        drawLine(colors.chartGrid, Offset(0f, y(0f)), Offset(size.width, y(0f)), HAIRLINE.toPx())
        for (guide in SOC_GUIDES) {
            drawLine(
                bandStroke.copy(alpha = 0.5f),
                Offset(0f, y(guide)),
                Offset(size.width, y(guide)),
                HAIRLINE.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)),
            )
        }
        for ((at, text) in ticks) {
            val tx = x(at)
            drawLine(colors.chartGrid, Offset(tx, 0f), Offset(tx, plotHeight), HAIRLINE.toPx())
            if (!hideTickLabels) label(measurer, text, style, tx, plotHeight + HAIRLINE.toPx() * 4)
        }
        if (!series.hasData) return@Canvas
        // Values are spread evenly over the series' time span; each segment takes the dashed flag
        // of the point it ends on.
        val step = size.width / (series.values.size - 1)
        val line = Stroke(LINE_STROKE.toPx(), cap = StrokeCap.Round)
        val dashed = Stroke(LINE_STROKE.toPx(), cap = StrokeCap.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f)))
        for (i in 1 until series.values.size) {
            val segment = Path().apply {
                moveTo(step * (i - 1), y(series.values[i - 1]))
                lineTo(step * i, y(series.values[i]))
            }
            drawPath(segment, stroke, style = if (series.dashed.getOrElse(i) { false }) dashed else line)
        }
        drawCircle(stroke, MARKER.toPx(), Offset(size.width, y(series.values.last())))
        val now = measurer.measure(nowLabel, style)
        drawText(now, topLeft = Offset(size.width - now.size.width, plotHeight + HAIRLINE.toPx() * 4))
    }
}

/**
 * The battery pack drawn as a vessel of liquid filled to [level] (0..1) in [colour], with a
 * brighter [glow] at the surface (paired with the colour when null). Bubbles rise while
 * [charging] and ambient motion runs. [description] narrates what the picture shows.
 */
@Composable
fun LiquidPack(
    level: Float?,
    charging: Boolean,
    modifier: Modifier = Modifier,
    colour: Color,
    glow: Color? = null,
    description: String? = null,
) {
    val colors = LocalCarColors.current
    val liquid = remember(colour, glow, colors) {
        val (deep, surface) = if (glow != null) colour to glow else colors.liquidByDay(colour)
        LiquidColours(deep, surface)
    }
    val fill = settled(level?.coerceIn(0f, 1f) ?: 0f, LocalCarMotion.current)
    val bubbles = remember {
        List(BUBBLES) { i ->
            // x, size, opacity, laps, phase, wobble.
            Bubble(
                (i + 0.5f) / BUBBLES,
                0.03f + 0.015f * (i % 3),
                0.35f + 0.1f * (i % 4),
                1 + i % 2,
                i / BUBBLES.toFloat(),
                0.01f * (1 + i % 3),
            )
        }
    }
    val climb: State<Float> = if (charging && rememberAmbient()) {
        rememberInfiniteTransition(label = "bubbles").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(BUBBLE_MS, easing = LinearEasing)),
            label = "climb",
        )
    } else {
        remember { ConstantState(0f) }
    }
    Canvas(modifier.then(if (description != null) Modifier.semantics { contentDescription = description } else Modifier)) {
        val nub = size.width * 0.04f
        val body = Size(size.width - nub, size.height)
        val corner = CornerRadius(size.height * 0.18f)
        val vessel = Path().apply {
            addRoundRect(androidx.compose.ui.geometry.RoundRect(0f, 0f, body.width, body.height, corner))
        }
        drawPath(vessel, colors.surfaceHigh)
        // The terminal nub on the right.
        drawRoundRect(colors.border, Offset(body.width, size.height * 0.32f), Size(nub, size.height * 0.36f), CornerRadius(nub / 2f))
        if (level != null) {
            clipPath(vessel) {
                val width = body.width * fill.value
                drawRect(
                    Brush.horizontalGradient(listOf(liquid.deep, liquid.surface), 0f, width.coerceAtLeast(1f)),
                    Offset.Zero,
                    Size(width, body.height),
                )
                if (charging) {
                    for (b in bubbles) {
                        // Each bubble climbs its laps per cycle, offset by its phase, and sways
                        // sideways by its wobble.
                        val t = (climb.value * b.laps + b.phase) % 1f
                        val bx = width * b.x + body.width * b.wobble * sin(t * 2f * PI.toFloat() * 3f)
                        val by = body.height * (1f - t)
                        if (bx < width) drawCircle(Color.White.copy(alpha = b.opacity), body.height * b.size, Offset(bx, by))
                    }
                }
            }
        }
        drawPath(vessel, colors.border, style = Stroke(HAIRLINE.toPx()))
    }
}

/**
 * The pack's cell temperatures on a horizontal scale from cold to hot: the span from [minC] to
 * [maxC] as a bar, [avgC] as a dot, the scale's ends worded [cold] and [hot] and its steps
 * labelled by [axisLabel].
 */
@Composable
fun Thermometer(
    minC: Double?,
    avgC: Double?,
    maxC: Double?,
    cold: String,
    hot: String,
    axisLabel: (Int) -> String,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    val style = LocalCarType.current.caption.copy(color = colors.textMuted)
    val measurer = rememberTextMeasurer()
    Canvas(modifier) {
        val labelHeight = measurer.measure(cold, style).size.height.toFloat()
        val thickness = TRACK_STROKE.toPx()
        val y = thickness
        fun x(c: Double) = ((c - THERMO_LOW_C) / (THERMO_HIGH_C - THERMO_LOW_C)).toFloat().coerceIn(0f, 1f) * size.width
        drawLine(
            Brush.horizontalGradient(listOf(colors.energy, colors.success, colors.warning, colors.danger)),
            Offset(0f, y),
            Offset(size.width, y),
            thickness,
            StrokeCap.Round,
        )
        if (minC != null && maxC != null) {
            drawLine(colors.textPrimary.copy(alpha = 0.35f), Offset(x(minC), y), Offset(x(maxC), y), thickness * 1.6f, StrokeCap.Round)
        }
        if (avgC != null) drawCircle(colors.textPrimary, MARKER.toPx(), Offset(x(avgC), y))
        val labelTop = y + thickness
        for (c in THERMO_LOW_C..THERMO_HIGH_C step THERMO_STEP_C) {
            label(measurer, axisLabel(c), style, x(c.toDouble()), labelTop)
        }
        val words = labelTop + labelHeight
        drawText(measurer.measure(cold, style), topLeft = Offset(0f, words))
        val hotText = measurer.measure(hot, style)
        drawText(hotText, topLeft = Offset(size.width - hotText.size.width, words))
    }
}
