/*
 * Holds amount, packed color and change flags for a later restartDot call.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composer

class TripTemperatureScreenLambda7(
    private val amount: Float,
    private val changed: Int,
    private val packedColor: Long,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, flags: Int) {
        // packedColor is passed first and amount second, the reverse of the constructor order.
        return restartDot(
            packedColor,
            amount,
            changed,
            composer,
            flags
        )
    }
}
