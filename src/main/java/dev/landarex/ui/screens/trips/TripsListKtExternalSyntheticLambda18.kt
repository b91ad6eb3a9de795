/*
 * Takes a Composer and an Int and hands them to one of seven composable targets chosen by classId.
 * The targets are in TripsListKt, TripDetailPaneKt, TripTemperatureScreenKt, TripsDialogsKt and
 * TripsSummaryKt. Along with the call's arguments, each target receives three captured values and
 * a captured changed word, cast to the types it takes.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import dev.landarex.core.derived.TempConsumptionChart
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.TemperatureUi
import dev.landarex.ui.TripsBoardUi

class TripsListKtExternalSyntheticLambda18(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val changed: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {

    // Restarts the composable selected by classId with the captured arguments.
    override fun invoke(o: Any?, o1: Any?): Any? {
        // The call's Int goes in the force position, while the captured changed value is passed as
        // stored, so every call reuses the flags fixed at capture time.
        return when (classId) {
            0 -> {
                val composer = o as Composer
                val force = o1 as Int
                // Captured values must match the branch: for classId 0, first is TripsBoardUi,
                // second TripsCallbacks and third LazyListState. Any mismatch throws
                // ClassCastException.
                val listState = third as LazyListState
                TripsListKt.`$r8$lambda$x2Cec4aV2ACtQok7ZcPp0N3CgAM`(first as TripsBoardUi, second as TripsCallbacks,
                    listState, changed, composer, force)
            }
            1 -> {
                val composer = o as Composer
                val force = o1 as Int
                val modifier = third as Modifier
                TripDetailPaneKt.`$r8$lambda$_tK34bHtouMQcrWAIDR4OWgDej0`(first as List<*>, second as TripRecord,
                    modifier, changed, composer, force)
            }
            2 -> {
                val composer = o as Composer
                val force = o1 as Int
                val modifier = third as Modifier
                // Here second may be null (Double?), as may first in the last branch (Int?). Every
                // other cast is non-null and throws on null.
                TripDetailPaneKt.`$r8$lambda$4JWfsaW1a9N0B5WxIlFBJVtsQKk`(first as TripRecord, second as Double?,
                    modifier, changed, composer, force)
            }
            3 -> {
                val composer = o as Composer
                val force = o1 as Int
                val modifier = third as Modifier
                TripTemperatureScreenKt.`$r8$lambda$72H_ib3BcGD1vT_z3YZx6EMnJns`(first as TemperatureUi,
                    second as TempConsumptionChart, modifier, changed, composer, force)
            }
            4 -> {
                val composer = o as Composer
                val force = o1 as Int
                val function = third as Function0<*>
                TripsDialogsKt.`$r8$lambda$pUqfa0dNhCsnPcOFo2mA0H59Rvo`(first as TripRecord, second as Function0<*>,
                    function, changed, composer, force)
            }
            5 -> {
                val composer = o as Composer
                val force = o1 as Int
                val modifier = third as Modifier
                TripsListKt.`$r8$lambda$hfAEi_l0uJsrLLDGUa3qPcxMNDU`(first as TripsBoardUi, second as TripsCallbacks,
                    modifier, changed, composer, force)
            }
            else -> {
                val composer = o as Composer
                val force = o1 as Int
                val modifier = third as Modifier
                // classId 6, or any value outside 0 to 5, ends up here.
                TripsSummaryKt.`$r8$lambda$570x0SVMY9poATl2cPqFTHcB_5w`(first as Int?, second as Function0<*>,
                    modifier, changed, composer, force)
            }
        }
    }
}
