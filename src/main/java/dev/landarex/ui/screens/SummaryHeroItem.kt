package dev.landarex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.ChargingTotals
import dev.landarex.ui.ChargingUi

/**
 * Lazy list item for the summary hero. The shown sessions are passed as given, alongside the
 * precomputed totals, period and currency.
 */
internal class SummaryHeroItem(private val ui: ChargingUi, private val shown: List<ChargingSession>, private val totals: ChargingTotals) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SummaryHero(
            period = ui.period,
            shown = shown,
            totals = totals,
            symbol = ui.currency,
        )
    }
}
