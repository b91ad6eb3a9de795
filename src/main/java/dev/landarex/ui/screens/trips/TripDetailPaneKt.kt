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
