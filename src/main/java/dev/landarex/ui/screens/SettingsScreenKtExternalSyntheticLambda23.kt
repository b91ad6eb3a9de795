/*
 * Holds six captured values, an Int and a selector id, and on invoke forwards them with the
 * Composer and change flags to one of three composable functions. Id 0 goes to a SettingsScreenKt
 * function, id 1 to a LearnButtonDialogKt function, and any other id to a TripsScreenKt function.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import dev.landarex.core.present.Period
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.screens.trips.TripsCallbacks
import dev.landarex.ui.screens.trips.TripsScreenKt
import dev.landarex.ui.theme.ThemeMode

/**
 * The six Any? values are cast to the target's parameter types only at invoke time, so a value of
 * the wrong type for the chosen id throws ClassCastException there rather than at construction.
 */
class SettingsScreenKtExternalSyntheticLambda23(
    val `f$0`: Any?,
    val `f$1`: Any?,
    val `f$2`: Any?,
    val `f$3`: Any?,
    val `f$4`: Any?,
    val `f$5`: Any?,
    val `f$6`: Int,
    val `$r8$classId`: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return when (`$r8$classId`) {
            // f$6 is passed through unchanged as the Int just before the composer and flags in
            // every branch.
            0 -> SettingsScreenKt.`$r8$lambda$5jMlHicZGLLBBXiB2UU_izhnzTc`(`f$0` as MainViewModel, `f$1` as TripsViewModel, `f$2` as FeaturesViewModel, `f$3` as Navigator, `f$4` as ThemeMode, `f$5` as Function1<*, *>, `f$6`, composer as Composer, flags as Int)
            1 -> LearnButtonDialogKt.`$r8$lambda$bNESyL3xikM3j_OhVPj_drrKua4`(`f$0` as ClusterUi, `f$1` as Function0<*>, `f$2` as Function0<*>, `f$3` as Function0<*>, `f$4` as Function0<*>, `f$5` as Function0<*>, `f$6`, composer as Composer, flags as Int)
            else -> TripsScreenKt.`$r8$lambda$5CNUPsb_MPjARTrZe3YxomPspjE`(`f$0` as TripsBoardUi, `f$1` as Period, `f$2` as TripsCallbacks, `f$3` as Dp, `f$4` as Function3<*, *, *, *>, `f$5` as Modifier, `f$6`, composer as Composer, flags as Int)
        }
    }
}
