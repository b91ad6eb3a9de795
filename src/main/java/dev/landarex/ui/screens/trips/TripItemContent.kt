/*
 * Renders one drive entry of the trip timeline as a TripRow, combining the entry's trip with
 * board-wide currency and consumption baseline from TripsBoardUi. Selection comes from comparing
 * the trip id with selectedId, and taps and long presses are passed to the shared TripsCallbacks.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.components.staggeredEnter

/** Lazy list item content for a drive entry of the trip timeline. */
internal class TripItemContent(
    private val entry: TimelineEntry,
    private val selectedId: Long?,
    private val state: TripsBoardUi,
    private val position: Int,
    private val entries: List<TimelineEntry>,
    private val callbacks: TripsCallbacks,
    private val order: Int,
    private val entrance: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The entry must be TimelineEntry.Drive, or the cast throws ClassCastException; after it,
        // entry is smart-cast so entry.trip needs no second cast.
        val trip = (entry as TimelineEntry.Drive).trip
        val id = entry.trip.id
        // A null selectedId means no row is selected; otherwise only the row whose id matches it
        // is selected.
        val selected = selectedId != null && id == selectedId
                // animateItem is only in scope inside LazyItemScope, hence with(item); the
                // entrance flag is read here, so a change to it recomposes the row.
                TripRow(
                    trip = trip,
                    selected = selected,
                    currency = state.currency,
                    consumptionBaseline = state.consumptionBaseline,
                    first = position == 0,
                    last = position == entries.lastIndex,
                    onSelect = { callbacks.onSelectTrip(entry.trip) },
                    onLongPress = { callbacks.onLongPressTrip(entry.trip) },
                    modifier = with(item) { Modifier.animateItem() }.staggeredEnter(order, entrance.value),
                )
    }
}
