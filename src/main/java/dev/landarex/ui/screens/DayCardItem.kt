package dev.landarex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import dev.landarex.core.charging.ChargingSession
import dev.landarex.ui.ChargingUi

/**
 * Days listed in folded are collapsed and every other day is expanded, so an empty set expands
 * every day.
 */
internal class DayCardItem(private val day: DayGroup, private val dayKey: Long, private val ui: ChargingUi, private val folded: MutableState<Set<Long>>,
    private val onOpen: (ChargingSession) -> Unit, private val onDetails: (ChargingSession) -> Unit, private val onDelete: (ChargingSession) -> Unit, private val menuFor: MutableState<Long?>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val expanded = !folded.value.contains(dayKey)
        // Menu actions close the session menu before handing the session on
        DayCard(
            day = day,
            expanded = expanded,
            symbol = ui.currency,
            menuTarget = menuFor.value,
            onToggle = remember(folded, dayKey) {
                {
                    // The set is read at click time, so the remembered lambda stays correct after
                    // folded changes without being recreated.
                    val next = if (folded.value.contains(dayKey)) {
                        folded.value - dayKey
                    } else {
                        folded.value + dayKey
                    }
                    folded.value = next
                }
            },
            onOpen = onOpen,
            onOpenMenu = remember {
                { s: ChargingSession? ->
                    menuFor.value = s?.id
                }
            },
            onDetails = remember(onDetails) {
                { s ->
                    menuFor.value = null
                    onDetails(s)
                }
            },
            onDelete = remember(onDelete) {
                { s ->
                    menuFor.value = null
                    onDelete(s)
                }
            },
        )
    }
}
