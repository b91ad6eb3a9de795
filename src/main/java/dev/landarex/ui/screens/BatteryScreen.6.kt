package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import dev.landarex.R
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.SocWindow
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.SocHistoryChart
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import java.time.ZoneId

// ───────────────────────── SOC charging history ─────────────────────────

/**
 * SOC history card — the charge curve over the chosen day or week window with its charging spans, the window
 * switch in the card header, and the low, high and average figures under the chart.
 */
@Composable
internal fun HistoryCard(ui: BatteryUi, modalSoc: Double?, model: TripsViewModel, modifier: Modifier) {
    val colors = LocalCarColors.current
    val sayer = rememberSayer()
    val window = ui.socWindow
    // Because history is a key, each new history list also moves "now", and the window's end stays
    // current.
    val nowMs = remember(ui.socHistory, window) { System.currentTimeMillis() }
    // Remembered without keys, so a zone change while this card stays composed is not picked up.
    val zone = remember { ZoneId.systemDefault() }
    // "Now" is taken once per history or window change, so the series stays stable between recompositions.
    val series = remember(ui.socHistory, ui.socSpans, window, modalSoc, nowMs) {
        socSeries(ui.socHistory, ui.socSpans, window, nowMs, modalSoc)
    }
    // A day reads as a clock time; a week reads as a weekday.
    val tickStyle = if (window == SocWindow.DAY) MomentStyle.TIME_OF_DAY else MomentStyle.WEEKDAY
    // sayer.locale is a key so the labels are rebuilt after a language change. tickStyle needs no
    // key of its own because it follows window, which is already a key.
    val ticks = remember(series.startMillis, series.endMillis, window, sayer.locale) {
        timeTicks(series.startMillis, series.endMillis, window, zone)
            .map { it to sayer.of(Say.Moment(it, zone, tickStyle)) }
    }

    BatteryCard(modifier) {
        CardHeader(
            CarIcons.chargeHistory,
            stringResource(R.string.s_battery_soc_history),
            false,
        ) {
            // A new window changes ui.socWindow, which re-keys nowMs and so moves the series end
            // to the current time.
            SocWindowToggle(window, onSelect = model::setSocWindow)
        }
        Spacer(Modifier.height(Space.gap))
        // The chart takes the card's free height, but never less than CHART_MIN.
        val chartModifier = Modifier.fillMaxWidth().weight(1f).heightIn(min = CHART_MIN)
        // The empty state gets the chart's own modifier, so the card keeps the same weight and
        // minimum height with or without data.
        if (!series.hasData) {
            HistoryEmpty(chartModifier)
        } else {
            SocHistoryChart(
                series = series,
                ticks = ticks,
                hideTickLabels = window == SocWindow.WEEK,
                stroke = colors.primaryBright,
                bandStroke = colors.energy,
                nowLabel = stringResource(R.string.s_battery_history_now),
                modifier = chartModifier,
            )
            Spacer(Modifier.height(Space.gap))
            // Low, high and average SOC over the shown window.
            val soc = series.values
            Row(
                horizontalArrangement = Arrangement.spacedBy(Space.gutter),
                verticalAlignment = Alignment.Top,
            ) {
                // min() and max() throw on an empty collection, so these figures are computed only
                // inside the hasData branch. min and max are widened to Double to match the
                // average.
                MiniStat(stringResource(R.string.s_battery_history_low), soc.min().toDouble(), Modifier.weight(1f))
                MiniStat(stringResource(R.string.s_battery_history_high), soc.max().toDouble(), Modifier.weight(1f))
                MiniStat(stringResource(R.string.s_battery_history_avg), soc.average(), Modifier.weight(1f))
            }
        }
    }
}

/** The empty state, shown in the chart's place when there is no history. */
@Composable
private fun HistoryEmpty(modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Medallion(CarIcons.chargeHistory)
        Spacer(Modifier.height(Space.snug))
        Text(
            stringResource(R.string.s_battery_history_empty),
            style = type.bodyStrong, color = colors.textPrimary, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(Space.hair))
        Text(
            stringResource(R.string.s_battery_history_empty_body),
            style = type.caption, color = colors.textSecondary, textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = EMPTY_TEXT_WIDTH),
        )
    }
}
