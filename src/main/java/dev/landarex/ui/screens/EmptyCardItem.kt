package dev.landarex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.landarex.ui.ChargingUi

/**
 * Lazy list item for an empty period; onShowAllTypes is passed straight through to EmptyCard.
 */
internal class EmptyCardItem(private val ui: ChargingUi, private val typeFilter: TypeFilter, private val onShowAllTypes: () -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EmptyCard(
            period = ui.period,
            typeFilter = typeFilter,
            onShowAllTypes = onShowAllTypes,
        )
    }
}
