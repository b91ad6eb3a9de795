/*
 * Captures one optional no-argument callback and an Int, and when called with a Composer and an
 * Int passes all four to one of five screen functions and returns its result; ids 0 to 3 are
 * fixed, and any other id, including negative ones, reaches the ChargingScreenKt call.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer

class HomeScreenLambda1(
    val changed: Int,
    // Selects which composable body invoke forwards to.
    val classId: Int,
    val value0: (() -> Unit)?
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val p1 = p1 as Composer?
        val p2 = p2 as Int
        return when (classId) {
            0 -> HomeScreenKt.`$r8$lambda$pCGF07FGSmOgszLxSg5I30dqIjc`(value0, changed, p1, p2)
            1 -> ActivationScreenKt.`$r8$lambda$_Dl5U8CZcTPs4WOT54lhpATA1Oc`(value0, changed, p1, p2)
            2 -> AssistantSettingsKt.`$r8$lambda$4eO5g_s_abN1y3nO29ao8ZJSuGY`(value0, changed, p1, p2)
            3 -> BatteryScreenKt.`$r8$lambda$MU2kKpdX61Wt5GXdSnbSuMZVveA`(value0, changed, p1, p2)
            else -> ChargingScreenKt.`$r8$lambda$_CNoY0bN9gCs7Z9Sx6tcvrErxaU`(value0, changed, p1, p2)
        }
    }
}
