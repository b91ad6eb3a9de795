/*
 * Draws the success-colored legend dot as a composable lambda over a captured color set.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composer
import dev.landarex.ui.theme.CarColors

internal class TripTemperatureScreenLegendSuccessDot(private val colors: CarColors) :
    Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Nothing changed and the composer may skip: keep the previous output.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The success color goes through ink with the current composer before Dot receives it
        // together with LEGEND_DOT.
        Dot(
            ink(this.colors.success, composer, 0),
            LEGEND_DOT,
            composer,
            48
        )
    }
}
