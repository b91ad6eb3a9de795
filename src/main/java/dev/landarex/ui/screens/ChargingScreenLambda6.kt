/*
 * Forwards title, subtitle, modifier and flags, plus the composer and int passed at call time, to
 * one of two charging functions: classId 0 picks chargingLambdaA, any other value chargingLambdaH.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// classId selects which of the two restart lambdas is called.
class ChargingScreenLambda6(
    private val title: String,
    private val subtitle: String,
    private val modifier: Modifier,
    private val flags: Int,
    private val classId: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        when (classId) {
            0 -> chargingLambdaA(title, subtitle, modifier, flags, p1, p2)
            else -> chargingLambdaH(title, subtitle, modifier, flags, p1, p2)
        }
    }
}
