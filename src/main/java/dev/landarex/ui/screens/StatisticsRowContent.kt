package dev.landarex.ui.screens

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.Row
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.text.Countable
import dev.landarex.core.text.say
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.Space

/** The summary figures, separated by hairline dividers. */
private class StatisticsRowContent(
    private val has: Boolean,
    private val sayer: Sayer,
    private val currency: String,
    private val summaryState: State<Summary>,
) : @Composable () -> Unit {
    /**
     * summaryState.value is read during composition, so a new Summary recomposes this row.
     */
    @Composable
    override fun invoke() {
        // IntrinsicSize.Min limits the row's height to its tallest figure, giving the dividers a
        // height to match.
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min).padding(vertical = Space.gutter),
            verticalAlignment = Alignment.Top,
        ) {
            // When has is false, every value and detail is null, but the labels still render.
            SummaryFigure(
                label = stringResource(R.string.s_home_mileage),
                value = if (has) Units.km(summaryState.value.distanceKm) else null,
                detail = if (has) sayer.of(say(Countable.TRIPS_COUNTED, summaryState.value.driveCount, summaryState.value.driveCount)) else null,
            )
            SummaryDivider()
            SummaryFigure(label = stringResource(R.string.s_trips_summary_energy), value = if (has) Units.kwh(summaryState.value.energyKwh) else null)
            SummaryDivider()
            SummaryFigure(label = stringResource(R.string.s_trips_summary_consumption), value = if (has) Units.consumption(summaryState.value.consumptionKwhPer100) else null)
            SummaryDivider()
            SummaryFigure(label = stringResource(R.string.s_trips_summary_cost), value = if (has) Units.money(summaryState.value.cost, currency) else null)
        }
    }
}
