package dev.landarex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import dev.landarex.ui.ChargingUi

/**
 * expandedMonths is a snapshot taken at composition, and the toggle builds the next set from it
 * rather than from openMonths.value.
 */
internal class MonthCardItem(private val month: MonthGroup, private val expanded: Boolean, private val ui: ChargingUi, private val openMonths: MutableState<Set<String>>,
    private val expandedMonths: Set<String>, private val key: String) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Toggling removes the month from the open set when expanded, adds it otherwise
        MonthCard(
            month = month,
            expanded = expanded,
            symbol = ui.currency,
            onToggle = remember(openMonths, expanded, expandedMonths, key) {
                {
                    // Plus and minus return new sets, so the assignment stores a fresh value. For
                    // example, {"a"} + "b" gives {"a", "b"}.
                    val next = if (expanded) {
                        expandedMonths - key
                    } else {
                        expandedMonths + key
                    }
                    openMonths.value = next
                }
            },
        )
    }
}
