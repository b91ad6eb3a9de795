/*
 * Renders one parked entry of the trip timeline as a ParkedRow, setting its edge flags from its
 * index in the entry list and writing the session id into shared state when clicked.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import dev.landarex.ui.components.staggeredEnter

/** Lazy list item content for a parked entry of the trip timeline. */
internal class ParkedItemContent(
    private val entry: TimelineEntry,
    private val position: Int,
    private val entries: List<TimelineEntry>,
    private val openParkedId: MutableState<Long?>,
    private val order: Int,
    private val entrance: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The entry must be TimelineEntry.Parked, or the cast throws ClassCastException; after it,
        // entry is smart-cast, so the lambda below can read entry.session.
        val session = (entry as TimelineEntry.Parked).session
                // A single-entry list (position 0, lastIndex 0) marks the row both first and last.
                ParkedRow(
                    session = session,
                    first = position == 0,
                    last = position == entries.lastIndex,
                    onClick = { openParkedId.value = entry.session.id },
                    modifier = with(item) { Modifier.animateItem() }.staggeredEnter(order, entrance.value),
                )
    }
}
