/*
 * Renders a header title as a composable function object, choosing one of two string resources by
 * the stop flag and coloring the text with ink applied to the danger color.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType

/**
 * Implementing the composable function type lets an instance fill any composable lambda slot
 * directly.
 */
internal class DetailHeaderTitle(
    private val stop: Boolean,
    private val type: CarType,
    private val colors: CarColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The flag selects the string resource.
        Text(
            stringResource(
                if (stop) R.string.s_trips_delete_stop_title else R.string.s_trips_delete_title,
            ),
            color = ink(colors.danger), style = type.bodyStrong,
        )
    }
}
