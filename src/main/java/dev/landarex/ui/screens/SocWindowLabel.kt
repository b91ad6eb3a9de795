/*
 * Gives each SocWindow entry a label by picking its string resource and resolving it during
 * composition.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.SocWindow

internal object SocWindowLabel : @Composable SocWindow.() -> String {
    @Composable
    override fun invoke(w: SocWindow): String {
        // With no else branch, any new SocWindow entry needs its own resource here before this
        // compiles.
        val r_s_battery_window_day = when (w) {
            SocWindow.DAY -> R.string.s_battery_window_day
            SocWindow.WEEK -> R.string.s_battery_window_week
        }
        return stringResource(r_s_battery_window_day)
    }
}
