/*
 * Gives each DrainWindow entry a label by picking its string resource and resolving it during
 * composition.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.DrainWindow

internal object DrainWindowLabel : @Composable DrainWindow.() -> String {
    @Composable
    override fun invoke(w: DrainWindow): String {
        // With no else branch, any new DrainWindow entry needs its own resource here before this
        // compiles.
        val r_s_battery_window_7 = when (w) {
            DrainWindow.WEEK -> R.string.s_battery_window_7
            DrainWindow.MONTH -> R.string.s_battery_window_30
        }
        return stringResource(r_s_battery_window_7)
    }
}
