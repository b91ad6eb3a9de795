package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.Destination
import dev.landarex.ui.HistoryEntry
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsUi
import dev.landarex.ui.components.EmptyState
import dev.landarex.ui.components.RowDivider
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space
import java.time.ZoneId

/** The recent-trips body — rows separated by hairlines, or a calm empty state. */
private class RecentTripsContent(
    private val drives: List<HistoryEntry.Drive>,
    private val history: TripsUi,
    private val zone: ZoneId,
    private val navigator: Navigator,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // An empty list shows the empty state rather than an empty padded column.
        if (drives.isEmpty()) {
            EmptyState(
                icon = CarIcons.route,
                title = stringResource(R.string.s_home_no_trips_yet),
                body = stringResource(R.string.s_home_trips_empty_body),
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            Column(modifier = Modifier.padding(horizontal = Space.gutter, vertical = Space.tight)) {
                drives.forEachIndexed { index, drive ->
                    if (index > 0) RowDivider()
                    // Keyed on navigator and drive, so each row's click lambda stays the same
                    // across recompositions and is rebuilt only when either changes.
                    val open = remember(navigator, drive) { { navigator.push(Destination.TripDetail(drive.trip.id)) } }
                    HistoryRow(
                        entry = drive,
                        currency = history.currency,
                        zone = zone,
                        onClick = open,
                    )
                }
            }
        }
    }
}
