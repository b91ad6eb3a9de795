/*
 * Draws the trend-line key in the legend: a box of TREND_KEY_WIDTH by TREND_KEY_HEIGHT filled with
 * the bright primary color.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.ui.theme.CarColors

internal class TripTemperatureScreenLegendTrendKey(private val colors: CarColors) :
    Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Nothing changed and the composer may skip: keep the previous output.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val modifier = Modifier
            .width(TREND_KEY_WIDTH)
            .height(TREND_KEY_HEIGHT)
        // CircleShape rounds the corners by half the shorter side, so when the width exceeds the
        // height the key becomes a pill with round ends; with equal sides it is a circle.
        Box(
            modifier.background(
                colors.primaryBright,
                CircleShape
            ),
            composer,
            0
        )
    }
}
