package dev.landarex.ui.screens.trips

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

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
