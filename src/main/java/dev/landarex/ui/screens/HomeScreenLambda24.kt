/*
 * Restarts one of four top-level screen composables, each of which takes the same MainViewModel,
 * TripsViewModel and Navigator captured here, plus the changed value. Only the composer and flags
 * vary between invocations. classId alone picks the target: 0 the home screen, 1 battery, 2
 * charging, and anything else the vehicle screen.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel

// Recomposition callback for the top-level screens that share the same view models and navigator.
class HomeScreenLambda24(
    val mainViewModel: MainViewModel,
    val tripsViewModel: TripsViewModel,
    val navigator: Navigator,
    val changed: Int,
    val classId: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(
        composerArg: Any?,
        flagsArg: Any?
    ): Any? {
        val composer = composerArg as Composer
        val flags = flagsArg as Int
        return when (this.classId) {
            0 -> restartHomeScreen(mainViewModel, tripsViewModel,
                navigator, changed, composer, flags)
            1 -> restartBatteryScreen(mainViewModel, tripsViewModel,
                navigator, changed, composer, flags)
            2 -> restartChargingScreen(mainViewModel, tripsViewModel,
                navigator, changed, composer, flags)
            else -> restartVehicleScreen(mainViewModel, tripsViewModel,
                navigator, changed, composer, flags)
        }
    }
}
