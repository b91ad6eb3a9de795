/*
 * Dispatches each invocation to one of eleven restart functions, chosen by classId. The changed
 * value is fixed when the instance is built, while the composer and flags are supplied on every
 * call. Both arguments arrive untyped and are cast before dispatch, so passing anything other than
 * a Composer and an Int makes the cast throw.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.ui.components.restartFloatingPanel
import dev.landarex.ui.components.restartSurface
import dev.landarex.ui.screens.trips.restartTripsList

// Recomposition callback shared by several composables; classId selects which one is restarted.
class HomeScreenLambda15(val changed: Int, val classId: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(
        composerArg: Any?,
        flagsArg: Any?
    ): Any? {
        val composer = composerArg as Composer
        val flags = flagsArg as Int
        val changed = this.changed
        // Any classId outside 0 to 9, including a negative one, falls through to restartTripsList
        // instead of failing.
        return when (this.classId) {
            0 -> restartHomeContent(changed, composer, flags)
            1 -> restartFloatingPanel(changed, composer, flags)
            2 -> restartSurface(changed, composer, flags)
            3 -> restartAssistantSettings(changed, composer, flags)
            4 -> restartBackgroundSelfStart(changed, composer, flags)
            5 -> restartBackgroundSelfStartHint(changed, composer, flags)
            6 -> restartChargingHint(changed, composer, flags)
            7 -> restartHomeHeader(changed, composer, flags)
            8 -> restartOnboarding(changed, composer, flags)
            9 -> restartSettings(changed, composer, flags)
            else -> restartTripsList(changed, composer, flags)
        }
    }
}
