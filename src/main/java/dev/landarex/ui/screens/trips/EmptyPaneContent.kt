package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.present.Period
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.components.EmptyState
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarDimens
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space

/**
 * Content rendered when the trips list is empty. Offers to widen the period to all trips, or to
 * reset the filters when any filter is active.
 */
@Composable
internal fun EmptyPaneContent(
    dimens: CarDimens,
    state: TripsBoardUi,
    banners: @Composable (dense: Boolean) -> Unit,
    period: Period,
    callbacks: TripsCallbacks,
) {
    Box(
        Modifier.fillMaxSize().padding(dimens.gutter),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Banners sit first in the centred column, above the empty state, and are passed true
            // to request their dense form.
            banners(true)
            val filtered = state.anyFilterActive
            // Show-all is offered only when no filter is active and the period is narrower than
            // ALL. With filters on, the reset button below is the remedy instead, and at ALL there
            // is nothing wider to show.
            EmptyState(
                glyph = if (filtered) CarIcons.funnel else CarIcons.route,
                title = stringResource(if (filtered) R.string.s_trips_empty_filtered_title else R.string.s_trips_empty_title),
                body = stringResource(if (filtered) R.string.s_trips_empty_filtered_body else R.string.s_trips_empty_body),
                actionLabel = if (!filtered && period != Period.ALL) {
                    stringResource(R.string.s_trips_empty_show_all)
                } else null,
                onAction = if (!filtered && period != Period.ALL) {
                    { callbacks.onPeriod(Period.ALL) }
                } else null,
            )
            if (filtered) {
                // A filter can be active while the advanced count is zero, in which case no chips
                // render and only the reset button appears.
                if (state.advancedFilterCount > 0) {
                    ActiveFilterChips(
                        filters = state,
                        callbacks = callbacks,
                        arrangement = Arrangement.spacedBy(Space.snug, Alignment.CenterHorizontally),
                    )
                    Spacer(Modifier.height(dimens.gutter))
                }
                SecondaryButton(stringResource(R.string.s_trips_filters_reset), callbacks.onResetFilters)
            }
        }
    }
}
