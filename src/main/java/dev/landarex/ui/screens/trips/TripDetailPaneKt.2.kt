package dev.landarex.ui.screens.trips

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.landarex.R
import dev.landarex.core.trips.RoutePoint
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

import kotlin.math.sin

/**
 * Empty-state for the map: a muted, looping pulse along an abstract route curve + a label.
 */
@Composable
private fun RouteLoading(modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val motion = LocalCarMotion.current
    val track = colors.border
    val head = if (colors.dark) colors.textMuted else colors.surface
    val phase =
        if (motion.enabled) {
            val t = rememberInfiniteTransition(label = "routeLoading")
            t.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec =
                    infiniteRepeatable(
                        animationSpec = tween(1400, easing = LinearEasing),
                        repeatMode = RepeatMode.Restart,
                    ),
                label = "routeSweep",
            )
        } else {
            // With motion off, the phase stays fixed at 0.5, which parks the highlight mid-track
            // (centre 500 for a width of 1000). It is still a State, so phase.value reads the same
            // in both branches.
            remember { mutableStateOf(0.5f) }
        }
    Box(
        modifier = modifier.ground(colors.surfaceElevated, border = colors.border.copy(alpha = 0.6f)),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val p = phase.value
            // A rolling route: a gently rising/winding line in the muted border tone,
            // with a short bright segment that scans across.
            val path = Path()
            val x0 = size.width * 0.18f
            val x1 = size.width * 0.82f
            val yLo = size.height * 0.46f
            val amp = size.height * 0.16f
            val steps = 48
            // The range includes steps, giving 49 points, so the path ends exactly at x1.
            for (i in 0..steps) {
                val f = i / steps.toFloat()
                val x = x0 + (x1 - x0) * f
                // Less than one sine period, damped to 60% by the far end, while the last term
                // lifts the line by 14% of the height as f reaches 1.
                val y = yLo + amp * sin(f * 5.2f) * (1f - f * 0.4f) - size.height * 0.14f * f
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            val stroke =
                Stroke(
                    width = 8.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                )
            // Base track
            drawPath(path, color = track, style = stroke)
            // Scanning highlight: a segment of the path brought forward via a gradient.
            val segLen = (x1 - x0) * 0.35f
            // The highlight centre travels from x0 - segLen to x1 + segLen, so the gradient starts
            // and ends wholly off the track and the sweep enters and leaves smoothly. For a width
            // of 1000, x0 = 180, x1 = 820 and segLen = 224, so the centre runs from -44 to 1044.
            val center = x0 - segLen + ((x1 + segLen) - (x0 - segLen)) * p
            val brush =
                Brush.horizontalGradient(
                    colors = listOf(track, head, track),
                    startX = center - segLen / 2f,
                    endX = center + segLen / 2f,
                )
            // The gradient clamps to its end colours outside startX..endX, so this second pass
            // leaves everything but the segment in the track colour.
            drawPath(path, brush = brush, style = stroke)
        }
        Text(
            stringResource(R.string.s_trips_route_loading),
            style = type.label,
            color = colors.textSecondary,
            modifier = Modifier.padding(bottom = Space.gutter),
        )
    }
}

/**
 * A thin horizontal speed strip with a slow / town / open legend, drawn against the
 * trip's own maximum speed. Draws nothing when the route carries no positive speeds.
 */
@Composable
private fun SpeedStrip(
    points: List<RoutePoint>,
    modifier: Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val speeds =
        remember(points) {
            // Down-sample to ~60 stops for a smooth but cheap gradient.
            val step = maxOf(points.size / 60, 1)
            // Nulls are dropped after sampling, so fewer stops than the sample count can remain.
            points.filterIndexed { i, _ -> i % step == 0 }.mapNotNull { it.speedKmh }
        }
    // isEmpty is checked first because max() throws on an empty list.
    if (speeds.isEmpty() || speeds.max() <= 0.0) return // nothing honest to draw

    // Brief grow-in so it doesn't pop.
    val reveal = remember { Animatable(0f) }
    // Keyed on Unit, the reveal plays once per entry into composition and does not replay when
    // points change.
    LaunchedEffect(Unit) { reveal.animateTo(1f, tween(400, easing = FastOutSlowInEasing)) }
    val speedColors = speedColors()
    val maxKmh = speeds.max()

    Column(
        modifier = modifier.padding(horizontal = Space.gutter, vertical = Space.snug),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.s_trips_speed_profile),
                style = type.caption,
                color = colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // A tiny legend: slow / mid / fast.
            Spacer(Modifier.width(Space.snug))
            LegendDot(speedColors.slow, stringResource(R.string.s_trips_speed_slow))
            Spacer(Modifier.width(Space.snug))
            LegendDot(speedColors.mid, stringResource(R.string.s_trips_speed_town))
            Spacer(Modifier.width(Space.snug))
            LegendDot(speedColors.fast, stringResource(R.string.s_trips_speed_open))
        }
        Spacer(Modifier.height(STRIP_GAP))
        Canvas(Modifier.fillMaxWidth().height(STRIP_HEIGHT)) { drawSpeedStrip(speeds, maxKmh, reveal, speedColors, this) }
    }
}
