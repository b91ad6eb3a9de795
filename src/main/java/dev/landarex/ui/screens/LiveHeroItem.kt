/*
 * Holds one battery live state and draws it with LiveHero when invoked inside a lazy list item
 * scope.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.landarex.ui.BatteryLiveUi

internal class LiveHeroItem(private val live: BatteryLiveUi) {
    @Composable
    operator fun LazyItemScope.invoke() {
        LiveHero(
            live = live,
        )
    }
}
