package dev.landarex.ui.screens.trips

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.remember
import dev.landarex.R
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import java.time.Instant
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.core.trips.RoutePoint
import dev.landarex.ui.theme.LocalCarMotion
import kotlin.math.sin
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.drawscope.DrawScope
import dev.landarex.core.present.Units
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes

/**
 * Battery change while parked between trips: the start -> end SOC, a signed-delta pill and a gauge.
 */
@Composable
private fun BatteryWhileParked(start: Double, end: Double, modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val delta = end - start
    // A gain reads as energy, a drop of 3 points or more as a warning, small drift as secondary.
    val deltaColor = when {
        delta > 0.0 -> colors.energy
        delta <= -3.0 -> colors.warning.ink()
        else -> colors.textSecondary
    }
    // Colour the fill by the lower of the two SOCs.
    val fill = colors.socColour(min(start, end), false)
    BydCard(modifier) {
        Column(
            modifier = Modifier.padding(CARD_INSET),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(HEADER_LINE_GAP), horizontalAlignment = Alignment.Start) {
                    Text(
                        text = stringResource(R.string.s_trips_battery_while_parked),
                        color = colors.textSecondary,
                        maxLines = 2,
                        style = type.label,
                    )
                    // The START -> END battery change; when it is null only the pill shows.
                    socRangeText(start, end)?.let { ArrowText(it, type.title, colors.textPrimary) }
                }
                Spacer(Modifier.width(Space.gap))
                // Signed delta-% pill on the right, coloured by direction.
                ValuePill(text = said(Say.Amount(delta, Measure.PERCENT_SIGNED)), color = deltaColor)
            }
            Spacer(Modifier.height(Space.gap))
            // One SOC gauge: a rounded track, a fill up to the lower SOC and a slice up to the higher
            // one. The slice overlaps the fill's end so the two read as a single bar.
            Canvas(modifier = Modifier.fillMaxWidth().height(GAUGE_HEIGHT)) {
                val h = size.height
                val round = CornerRadius(h / 2f, h / 2f)
                drawRoundRect(color = colors.surfaceHigh, cornerRadius = round)
                // Clamping keeps an SOC outside 0–100 from drawing past either end of the track.
                // For example, start 42 and end 37 give f1 = 0.37 and f2 = 0.42.
                val f1 = (min(start, end).coerceIn(0.0, 100.0) / 100.0).toFloat()
                val f2 = (max(start, end).coerceIn(0.0, 100.0) / 100.0).toFloat()
                // Fill from the left edge up to the lower SOC.
                drawRoundRect(color = fill.copy(alpha = 0.85f), size = Size(size.width * f1, h), cornerRadius = round)
                // The change between the two SOCs in the delta colour, skipped when they are equal;
                // the minimum slice keeps a small change visible.
                if (f2 > f1) {
                    // This start is a pixel offset that shadows the SOC parameter of the same
                    // name, so below it the SOC values are only reachable through f1 and f2.
                    val start = size.width * f1
                    // The minimum only ever widens the slice. A 0.5-point change on a narrow gauge
                    // is still drawn at GAUGE_MIN_SLICE.
                    val slice = ((f2 - f1) * size.width).coerceAtLeast(GAUGE_MIN_SLICE.toPx())
                    // A gain is drawn almost opaque and a loss fainter. The overlap shifts the
                    // slice left by GAUGE_OVERLAP and widens it by the same amount, so its right
                    // edge stays at the higher SOC.
                    drawRoundRect(
                        color = deltaColor.copy(alpha = if (delta > 0) 0.9f else 0.55f),
                        topLeft = Offset(start - GAUGE_OVERLAP.toPx(), 0f),
                        size = Size(slice + GAUGE_OVERLAP.toPx(), h),
                        cornerRadius = round,
                    )
                }
            }
        }
    }
}

// ── Day timeline — the gantt ───────────────────────────────────────────────────────────────────

@Composable
private fun DayTimeline(day: List<TripRecord>, focused: TripRecord, modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val zone = tripZone()
    // Anchor the gantt at the day's midnight (in the trip zone) so every row shares one x-axis.
    val dayStart = remember(focused.startMillis, zone) {
        Instant.ofEpochMilli(focused.startMillis).atZone(zone).toLocalDate()
            .atStartOfDay(zone).toInstant().toEpochMilli()
    }
    BydCard(modifier) {
        DayTimelineContent(colors, day, focused, dayStart, type)
    }
}

@Suppress("CyclomaticComplexMethod", "LongMethod")
@Composable
private fun DayTimelineContent(colors: CarColors, day: List<TripRecord>, focused: TripRecord, dayStart: Long, type: CarType) {
    Column(modifier = Modifier.padding(CARD_INSET).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Space.s)) {
        Text(text = stringResource(R.string.s_trips_day_timeline), color = colors.textSecondary, style = type.label)

        // Parked time between each leg and the next one.
        val gaps = day.zipWithNext { previous, next -> next.startMillis - previous.endMillis }
        Column(verticalArrangement = Arrangement.spacedBy(TIMELINE_ROW_GAP)) {
            day.forEachIndexed { i, trip ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TimelineBar(
                        trip = trip, dayStart = dayStart, window = TIMELINE_WINDOW,
                        barColor = if (trip == focused) colors.primary else colors.textTertiary
                            .copy(alpha = 0.55f),
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(Space.gap))
                    // The focused leg is marked first, so a focused manual trip shows ">" rather
                    // than "M". Focus is decided by equality, not identity.
                    val label = if (trip == focused) ">" else if (trip.kind == TripKind.MANUAL) "M" else "·"
                    Text(label, color = colors.textTertiary, style = type.label, modifier = Modifier.width(TIMELINE_LEG_LABEL_WIDTH))
                }
                // Because gaps is one shorter than day, no gap row follows the last leg.
                if (i < gaps.size) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TimelineGapBar(gaps[i], Modifier.weight(1f))
                        Spacer(Modifier.width(Space.gap))
                        Text(
                            text = gapLabel(gaps[i]),
                            color = colors.textTertiary,
                            style = type.label,
                            modifier = Modifier.width(TIMELINE_LEG_LABEL_WIDTH),
                        )
                    }
                }
            }
        }
        TimelineAxis(type, Modifier.fillMaxWidth(), contentTint = colors.textTertiary)
        // The legend shows only when there are at least two legs, which is also the only case with
        // gap rows.
        if (day.size > 1) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f))
                TimelineLegend(type, contentTint = colors.textTertiary)
            }
        }
    }
}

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

/** The hero cards' inset. */
internal val CARD_INSET = PaddingValues(20.dp)

/** Geometry of the stop card's glyph medallion. */
private val STOP_MEDALLION = 40.dp
private val STOP_GLYPH = 20.dp

/**
 * The speed strip: one rounded bar per sample, scaled against the peak speed and grown by [grow].
 */
private fun DrawScope.speedStripDraw(
    points: List<Double>,
    maxSpeedKph: Double,
    grow: Animatable<Float, *>,
    tones: SpeedColors,
) {
    val gap = 2.dp.toPx()
    // Width is shared out after the gaps, at least 1px each. For example, 300px wide with 10
    // samples and a 2px gap gives (300 - 18) / 10 = 28.2px.
    val barWidth = ((size.width - gap * (points.size - 1)) / points.size).coerceAtLeast(1f)
    // The corner radius is capped at half the bar width, so narrow bars round into pills instead
    // of overdrawing; wide bars stop at 3dp.
    val radius = CornerRadius(minOf(barWidth / 2f, 3.dp.toPx()), minOf(barWidth / 2f, 3.dp.toPx()))
    val minBar = 4.dp.toPx()
    for ((i, kph) in points.withIndex()) {
        // A sample equal to maxSpeedKph fills the full strip height.
        val fraction = (kph / maxSpeedKph).toFloat()
        // A bar never drops below 4dp, so near-zero samples and the start of the grow animation
        // still leave a visible stub.
        val barHeight = (size.height * fraction * grow.value).coerceAtLeast(minBar)
        // Each bar's left edge counts every earlier bar plus its trailing gap.
        val left = i * (barWidth + gap)
        drawRoundRect(
            color = tones.of(kph),
            topLeft = Offset(left, size.height - barHeight),
            size = Size(barWidth, barHeight),
            cornerRadius = radius,
        )
    }
}

@Composable
private fun StopFigures(
    record: TripRecord,
    modifier: Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    val duration = spanMillis(record)
    val drained = record.energyKwh
    // Drain rate in kWh per hour, only for stops of at least ten minutes.
    val rate =
        if (duration != null && duration >= 10 * 60_000L && drained != null) {
            // This converts milliseconds to hours before dividing. For example, 2 kWh over
            // 1,800,000 ms (0.5 h) gives 4 kWh/h.
            drained / (duration / 3_600_000.0)
        } else {
            null
        }

    HeroCard(
        modifier = modifier,
        contentPadding = CARD_INSET,
    ) {
        // A minimum intrinsic height lets each fillMaxHeight figure stretch to the tallest one,
        // keeping the row's figures aligned.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier =
                    Modifier
                        .size(STOP_MEDALLION)
                        .background(
                            colors.textSecondary.copy(alpha = if (colors.dark) 0.16f else 0.10f),
                            CarShapes.button,
                        ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = CarIcons.Parking,
                    contentDescription = null,
                    modifier = Modifier.size(STOP_GLYPH),
                    tint = colors.textSecondary,
                )
            }
            Spacer(Modifier.width(Space.gutter))
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(Space.gutter),
                verticalAlignment = Alignment.Top,
            ) {
                // Duration takes a 1.25 share of the row width against 1 for each of the other two
                // figures.
                Figure(
                    label = stringResource(R.string.s_trips_stat_stood),
                    value = duration?.let { durationText(it) },
                    modifier = Modifier.weight(1.25f).fillMaxHeight(),
                    weight = type.headline,
                    key = duration,
                )
                Figure(
                    label = stringResource(R.string.s_trips_stat_drained),
                    value = drained?.let { Units.number(it, Measure.KWH, sayer.locale) },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    unit = sayer.unitLabel(Measure.KWH),
                    weight = type.headline,
                )
                Figure(
                    label = stringResource(R.string.s_trips_stat_drain_rate),
                    value = rate?.let { Units.fixed(it, 2, sayer.locale) },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    unit = stringResource(R.string.s_trips_unit_kwh_per_hour),
                    weight = type.headline,
                )
            }
        }
    }
}
