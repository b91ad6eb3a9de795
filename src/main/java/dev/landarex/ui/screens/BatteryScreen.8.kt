package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import dev.landarex.R
import dev.landarex.core.present.ParkedDrainVerdict
import dev.landarex.core.present.Shown
import dev.landarex.core.text.Say
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.components.DurationValue
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.components.OverlineText
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlin.math.max

// Parked drain with and without sentry mode, as two bars on a shared scale.
@Composable
private fun SentryComparison(
    ui: BatteryUi,
    modifier: Modifier,
) {
    val colors = LocalCarColors.current
    // A missing reading is null here. It draws as an empty or unknown bar but counts as zero when
    // the shared scale is chosen.
    val off = ui.drainWithoutSentry.valueOrNull()?.pointsPerDay
    val on = ui.drainWithSentry.valueOrNull()?.pointsPerDay
    // The scale never drops below 2 points per day.
    val top = max(off ?: 0.0, max(on ?: 0.0, 2.0))
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Space.snug),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(CarIcons.shield, null, tint = colors.textSecondary, modifier = Modifier.size(SENTRY_GLYPH))
            Spacer(Modifier.width(INLINE_GAP))
            OverlineText(stringResource(R.string.s_battery_parked_sentry))
        }
        // The verdict and bar colour come only from the drain without sentry. When no verdict is
        // returned, the bar falls back to the success colour.
        val verdict = ParkedDrainVerdict.of(off)
        val verdictColour =
            verdict
                ?.let { drainColour(it.tone) }
                ?: colors.success
        // Both bars use the same scale, so their lengths can be compared. For example, with 0.5
        // and 4.0 points per day the scale is 4.0, and the first bar is an eighth as long as the
        // second.
        RateBar(
            label = stringResource(R.string.s_battery_drain_without_sentry),
            pointsPerDay = off,
            scale = top,
            fill = verdictColour,
        )
        // This bar is always drawn in the warning colour, whatever its value.
        RateBar(
            label = stringResource(R.string.s_battery_drain_with_sentry),
            pointsPerDay = on,
            scale = top,
            fill = colors.warning,
        )
    }
}

// One condensed figure: caption above, value beneath.
@Composable
private fun SmallFigure(
    label: String,
    value: Say?,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(STAT_GAP),
        horizontalAlignment = Alignment.Start,
    ) {
        // The caption takes the leftover height and sits at its bottom. Captions of one or two
        // lines then end right above the value, so values line up when figures share a height.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.BottomStart) {
            Text(
                text = label,
                style = type.caption,
                color = colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (value != null) {
            FigureText(value = value, valueStyle = type.title, unitStyle = type.caption)
        } else {
            // The dash uses the title style so the row keeps the same height as a real figure.
            Text(text = stringResource(R.string.s_dash), style = type.title, color = colors.textMuted, maxLines = 1)
        }
    }
}

// A reading is shown as a duration or a figure in the optional colour;
// an unknown value reads as a muted dash.
@Composable
private fun StatValue(
    value: Shown,
    valueStyle: TextStyle,
    valueColor: Color? = null,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    when (value) {
        is Shown.Reading ->
            when (val spoken = value.value) {
                is Say.Span ->
                    DurationValue(
                        millis = spoken.millis,
                        valueStyle = valueStyle,
                        color = valueColor ?: colors.textPrimary,
                    )
                else ->
                    FigureText(
                        value = spoken,
                        valueStyle = valueStyle,
                        unitStyle = type.caption,
                        color = valueColor ?: colors.textPrimary,
                    )
            }
        is Shown.Unknown ->
            Text(stringResource(R.string.s_dash), style = valueStyle, color = colors.textMuted, maxLines = 1)
    }
}

// Temperature card for the pack's average cell temperature.
@Composable
internal fun TemperatureCard(
    ui: BatteryLiveUi,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The zone is taken from the same rounded degrees that are displayed, so the accent colour
    // matches the number shown.
    val zone = tempZone(wholeDegrees(ui.cellTempAvgC))
    val degree = stringResource(R.string.s_battery_degree)
    BatteryCard(
        modifier = modifier,
        onClick = onClick,
    ) {
        FlatTile(
            caption = stringResource(R.string.s_battery_avg_pack_temp),
            value = wholeDegrees(ui.cellTempAvgC)?.let { "${it.toInt()}$degree" } ?: stringResource(R.string.s_dash),
            accent = tempColour(zone),
        )
    }
}
