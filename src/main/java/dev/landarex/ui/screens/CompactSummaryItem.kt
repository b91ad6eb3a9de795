package dev.landarex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.landarex.core.present.ChargingTotals
import dev.landarex.ui.ChargingUi

/**
 * Lazy list item for the compact summary; the period and currency symbol come from ui.
 */
internal class CompactSummaryItem(private val ui: ChargingUi, private val totals: ChargingTotals) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CompactSummary(
            period = ui.period,
            totals = totals,
            symbol = ui.currency,
        )
    }
}
