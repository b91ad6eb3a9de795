package dev.landarex.ui.screens.trips

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.trips.RoutePoint
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.LocalCarMotion
import kotlinx.coroutines.delay

// Visual constants for the map ground and the route sketch.
private val GROUND_STEP = 22.dp
private val GROUND_DOT = 1.2.dp
private val SKETCH_STREET_STEP = 22.dp
private val SKETCH_PAD = 18.dp

/**
 * Draws the route sketch: slanted "street" strokes in [gridColor], then the
 * route fitted into the padded tile and revealed up to [progress]: a trail in
 * [routeColor], speed-coloured segments on top, a start dot, and an end pin
 * once the whole route is revealed. With fewer than two points only the
 * streets are drawn.
 */
private fun DrawScope.drawRouteSketch(
    gridColor: Color,
    route: List<RoutePoint>,
    progress: Animatable<Float, AnimationVector1D>,
    routeColor: Color,
    colors: CarColors,
    speedColors: SpeedColors,
) {
    val step = SKETCH_STREET_STEP.toPx()
    // Diagonal "street" strokes.
    val w = size.height * 0.3f
    // Starting one slant-width to the left lets the first stroke reach the left edge at the
    // bottom.
    var x = -w
    while (x < size.width) {
        drawLine(
            gridColor,
            start = Offset(x, 0f),
            end = Offset(x + w, size.height),
            strokeWidth = 7.dp.toPx(),
        )
        x += 2.1f * step
    }
    // Shallow cross streets.
    var y = 0.8f * step
    // Each cross street ends width × 0.08 higher than it starts, so the loop runs that far past
    // the height to keep the bottom-right corner covered.
    while (y < size.width * 0.08f + size.height) {
        drawLine(
            gridColor,
            start = Offset(0f, y),
            end = Offset(size.width, y - size.width * 0.08f),
            strokeWidth = 5.dp.toPx(),
        )
        y += 1.5f * step
    }
    val pts = route
    if (pts.size < 2) return

    val minLat = pts.minOf { it.latitude }
    val maxLat = pts.maxOf { it.latitude }
    val minLon = pts.minOf { it.longitude }
    val maxLon = pts.maxOf { it.longitude }
    val padPx = SKETCH_PAD.toPx()
    val areaW = size.width - 2 * padPx
    val areaH = size.height - 2 * padPx
    // A route with a single latitude or longitude would give a zero span and divide by zero below.
    // The floor avoids that, and the point row lands centred on that axis.
    val latSpan = (maxLat - minLat).coerceAtLeast(1e-9)
    val lonSpan = (maxLon - minLon).coerceAtLeast(1e-9)
    // One scale for both axes keeps the route's shape. The smaller one makes it fit, and the
    // origins below centre it on the looser axis.
    val scale = minOf(areaW / lonSpan, areaH / latSpan)
    val originX = padPx + (areaW - lonSpan * scale).toFloat() / 2f
    val originY = padPx + (areaH - latSpan * scale).toFloat() / 2f

    fun project(p: RoutePoint) = Offset(
        x = originX + ((p.longitude - minLon) * scale).toFloat(),
        y = originY + ((maxLat - p.latitude) * scale).toFloat(),
    )

    // Truncation picks how many segments are revealed, kept between 1 and the last index. With 5
    // points and progress 0.6, 0.6 × 4 = 2.4 gives 2, so points 0 to 2 are drawn. Progress 0 still
    // shows the first segment.
    val drawn = (progress.value * (pts.size - 1)).toInt().coerceIn(1, pts.size - 1)

    // Trail.
    val path = Path().apply {
        moveTo(project(pts.first()).x, project(pts.first()).y)
        // The end index is exclusive, so this includes the point at index drawn.
        for (p in pts.subList(1, drawn + 1)) {
            val o = project(p)
            lineTo(o.x, o.y)
        }
    }
    drawPath(
        path = path,
        color = routeColor,
        style = Stroke(width = 10.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
    )

    // Speed-coded segments — only for the revealed portion of the route.
    for ((a, b) in pts.subList(0, drawn + 1).zipWithNext()) {
        // Each segment takes the colour of its starting point, and an unknown speed counts as 0
        // km/h.
        val c = speedColors.of(a.speedKmh ?: 0.0)
        drawLine(
            color = c,
            start = project(a),
            end = project(b),
            strokeWidth = 5.dp.toPx(),
            cap = StrokeCap.Round,
        )
    }

    // Start dot — always drawn.
    val start = project(pts.first())
    drawCircle(colors.surface, radius = 9.dp.toPx(), center = start)
    drawCircle(colors.textPrimary, radius = 6.dp.toPx(), center = start)

    // End pin — only once the last point is revealed.
    if (drawn == pts.size - 1) {
        val end = project(pts.last())
        drawCircle(colors.surface, radius = 9.dp.toPx(), center = end)
        drawCircle(colors.primary, radius = 6.dp.toPx(), center = end)
    }
}

/**
 * The verdict chip: [ValuePill] in [color], popping from scale 1.0 to 1.1
 * and back after a 200ms delay whenever [text] changes. Stays static when
 * motion is disabled.
 */
@Composable
private fun VerdictPill(text: String, color: Color) {
    val motion = LocalCarMotion.current
    val scale = remember { Animatable(1f) }
    // Keyed on the text, so a new verdict cancels a running pop and starts over.
    LaunchedEffect(text) {
        if (!motion.enabled) return@LaunchedEffect
        delay(200L)
        scale.animateTo(1.1f, tween(140, easing = FastOutSlowInEasing))
        scale.animateTo(1f, tween(220, easing = FastOutSlowInEasing))
    }
    ValuePill(
        text = text,
        foreground = color,
        modifier = Modifier.graphicsLayer {
            scaleX = scale.value
            scaleY = scale.value
            // Scaling from the left-centre keeps the pill's left edge in place while it grows.
            transformOrigin = TransformOrigin(0f, 0.5f)
        },
    )
}

/**
 * The "map" ground: a [color] fill with a dot grid in [dotColor] drawn
 * behind the content.
 */
private fun Modifier.ground(color: Color, dotColor: Color): Modifier =
    this.background(color, RectangleShape).drawBehind {
        val stepPx = GROUND_STEP.toPx()
        val r = GROUND_DOT.toPx()
        // Starting at half a step centres the dot grid inside each cell.
        var y = stepPx / 2
        while (y < size.height) {
            var x = stepPx / 2
            while (x < size.width) {
                drawCircle(dotColor, radius = r, center = Offset(x, y))
                x += stepPx
            }
            y += stepPx
        }
    }

/**
 * A temperature range text: "[highC] → [lowC]" when both are known and
 * differ, else whichever is known ([highC] preferred), or null when neither
 * is known.
 */
@Composable
private fun temperatureRange(highC: Double?, lowC: Double?): String? {
    val locale = rememberSayer().locale
    fun signed(tempC: Double) = Units.number(tempC, Measure.CELSIUS_SIGNED, locale)
    return when {
        // Equal values show once instead of as a range.
        highC != null && lowC != null && highC != lowC ->
            stringResource(R.string.s_trips_range_arrow, signed(highC), signed(lowC))
        highC != null -> signed(highC)
        lowC != null -> signed(lowC)
        else -> null
    }
}
