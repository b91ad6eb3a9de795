/*
 * Dispatches a Composer and flags to one of five composable functions chosen by the last
 * constructor value, passing captured values whose meaning depends on that id.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.cars.CarEntry
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.screens.trips.TripDetailPaneKt

class SettingsScreenKtExternalSyntheticLambda8(
    val `f$0`: Any?,
    val `f$1`: Boolean,
    val `f$2`: Any?,
    val `f$3`: Int,
    val `$r8$classId`: Int
) : (Any?, Any?) -> Any? {
    /**
     * Builds id 1 by storing modifier in f$0, flag in f$1, function in f$2 and changed in f$3.
     * Case 1 then passes them in flag, function, modifier order.
     */
    constructor(changed: Int, modifier: Modifier, function: Function0<*>, flag: Boolean) : this(modifier, flag, function, changed, 1)

    /**
     * Builds id 2 by storing the scope in f$0 and the view model in f$2, which case 2 hands back
     * in scope, model, flag order.
     */
    constructor(scope: ColumnScope, model: TripsViewModel, flag: Boolean, changed: Int) : this(scope, flag, model, changed, 2)

    override fun invoke(composer: Any?, flags: Any?): Any? {
        // Ids 0 and 3 have no secondary constructor here and are built with the primary one. Any
        // id outside 0 to 3 reaches the TripDetailPaneKt branch.
        return when (`$r8$classId`) {
            0 -> SettingsScreenKt.`$r8$lambda$9stVPiUsPQ20rz5D1PAn2tspy0Y`(`f$0` as SettingsCategory, `f$1`, `f$2` as Function0<*>, `f$3`, composer as Composer, flags as Int)
            1 -> ActivationScreenKt.`$r8$lambda$NlTYBN06_UgwVfp8tybOfnbxr5U`(`f$1`, `f$2` as Function0<*>, `f$0` as Modifier, `f$3`, composer as Composer, flags as Int)
            2 -> OnboardingScreenKt.`$r8$lambda$lmb1svgLw0OWNkuEiZUww7_RQAM`(`f$0` as ColumnScope, `f$2` as TripsViewModel, `f$1`, `f$3`, composer as Composer, flags as Int)
            3 -> OnboardingScreenKt.`$r8$lambda$CaPeKYClGmPUnT_FfT6nvncxMxY`(`f$0` as CarEntry, `f$1`, `f$2` as Function0<*>, `f$3`, composer as Composer, flags as Int)
            else -> TripDetailPaneKt.`$r8$lambda$jD2__SWqWfb2deQWucaLvcTfcbM`(`f$0` as List<*>, `f$1`, `f$2` as Modifier, `f$3`, composer as Composer, flags as Int)
        }
    }
}
