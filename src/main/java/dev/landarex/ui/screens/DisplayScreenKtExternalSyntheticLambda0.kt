/*
 * Turns three captured values into a zero-argument callback. A constructor stores the values in
 * `f$0`, `f$1` and `f$2` together with `$r8$classId`. Later, invoke casts them back to the types
 * the chosen target expects and forwards them. Each id from 0 to 12 names one target, and every
 * other id falls through to the SettingsScreenKt launcher body. The constructors differ in which
 * argument lands in which field and in whether the id is fixed, so the slot a target reads must
 * match the slot its constructor filled. invoke returns whatever the target returns.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import dev.landarex.core.cluster.ClusterCalibration
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.ModeLook
import dev.landarex.core.cluster.ScaleKind
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.trips.TripRecord
import dev.landarex.sound.EngineSoundSettings
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel

// Shared holder for several captured lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda0` : Function0<Any?> {
    /**
     * Set once at construction, and invoke switches on it at every call. With a mismatched id, a
     * non-null captured value of the wrong type throws ClassCastException inside invoke, not at
     * construction.
     */
    @JvmField
    val `$r8$classId`: Int
    /**
     * What matters for these slots is which constructor argument each one receives and which
     * parameter position each target passes it in. Their declaration order does not matter.
     */
    @JvmField
    val `f$2`: Any?
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$1`: Any?

    constructor(state: MutableState<*>?, captured: Any?, otherState: MutableState<*>?, classId: Int) {
        // Stores the first argument in `f$2`, not `f$0`. Ids 8 and 9 pass `f$2` first, so they
        // still receive it as their first parameter.
        `$r8$classId` = classId
        `f$2` = state
        `f$0` = captured
        `f$1` = otherState
    }

    /**
     * Fixes the id at 10 and puts the model in `f$1` and the look in `f$0`. Case 10 passes `f$1`
     * first, so the model still arrives as the first argument.
     */
    constructor(model: FeaturesViewModel?, look: ModeLook?, state: MutableState<*>?) {
        `$r8$classId` = 10
        `f$1` = model
        `f$0` = look
        `f$2` = state
    }

    /**
     * Maps argument n to `f$n`, which matches the order that most targets read them in.
     */
    constructor(captured0: Any?, captured1: Any?, captured2: Any?, classId: Int) {
        `$r8$classId` = classId
        `f$0` = captured0
        `f$1` = captured1
        `f$2` = captured2
    }

    /**
     * Every cast is to a nullable type, so null captures pass through to the target unchanged.
     */
    override fun invoke(): Any? {
        // Any id not listed here, including negative values and values above 12, goes to the else
        // branch.
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$E3SbvNT95jvdFBKiA73XYdaT7gM`(`f$0` as ClusterCalibration?, `f$1` as FeaturesViewModel?, `f$2` as MutableState<*>?)
            1 -> `CarSetupAndDataScreensKt$DataScreen$1$6`.`$r8$lambda$QLgt5P4y_6_BU6D3fCySSwAP76w`(`f$0` as TripsViewModel?, `f$1` as Context?, `f$2` as MutableState<*>?)
            2 -> `CarTextsCardKt$CarTextsSent$1`.`$r8$lambda$qwtALjvQtgXf3hNXTg46mAhuyqY`(`f$0` as Context?, `f$1` as String?, `f$2` as MutableState<*>?)
            3 -> `ClusterDashboardRowsKt$ScaleDialog$1`.`$r8$lambda$fxLQCZpOpLb8dfNx_8faHJSLSM0`(`f$0` as Int?, `f$1` as Function1<*, *>?, `f$2` as ScaleKind?)
            4 -> `DetailScreensKt$TripDetailScreen$3$5`.`$r8$lambda$Q7g_Rg6mfoKm99K1GbdLckA5TpM`(`f$0` as TripsViewModel?, `f$1` as TripRecord?, `f$2` as Navigator?)
            5 -> `EngineSoundCardKt$EngineSoundCard$2`.`$r8$lambda$OXviSVhP0dijoeIZLRQxvpTkEl0`(`f$0` as EngineSoundSettings?, `f$1` as FeaturesViewModel?, `f$2` as MutableFloatState?)
            6 -> `SettingsScreenKt$CategoryPane$1$2`.`$r8$lambda$IsMz6ozti6k3wpl7nee_g07v0JA`(`f$0` as SettingEntry?, `f$1` as Function0<*>?, `f$2` as Function1<*, *>?)
            7 -> `VehicleHeroKt$AlertChips$1`.`$r8$lambda$ghIhG9g_QcNKjVx16ArQPub3Hfo`(`f$0` as VehicleCard?, `f$1` as Function1<*, *>?, `f$2` as MutableState<*>?)
            // Ids 8 and 9 both call into `VehicleScreenKt$SystemGrid$1`, and both read `f$2`
            // before `f$0`, matching the first constructor's layout.
            8 -> `VehicleScreenKt$SystemGrid$1`.`$r8$lambda$OFjbJq3EddDbMdqKfTWv9E1vSDc`(`f$2` as MutableState<*>?, `f$0` as VehicleCard?, `f$1` as MutableState<*>?)
            9 -> `VehicleScreenKt$SystemGrid$1`.`$r8$lambda$St5HrP8wfrSIdDvsfIzNMuERVjY`(`f$2` as MutableState<*>?, `f$0` as MutableState<*>?, `f$1` as MutableState<*>?)
            10 -> ClusterDashboardRowsKt.`$r8$lambda$SPqoYCiHWhrvtHtIACnEcHfX044`(`f$1` as FeaturesViewModel?, `f$0` as ModeLook?, `f$2` as MutableState<*>?)
            11 -> ClusterDashboardRowsKt.`$r8$lambda$zK6kpXbU06KrHp8QEDWBH1pvkF0`(`f$0` as ClusterSettings?, `f$1` as FeaturesViewModel?, `f$2` as MutableIntState?)
            12 -> LearnButtonDialogKt.`$r8$lambda$Y7jhoQrUhun4we4ffF_Wm70FHVY`(`f$0` as ClusterUi?, `f$1` as Function0<*>?, `f$2` as Function0<*>?)
            else -> SettingsScreenKt.`$r8$lambda$g8IEFC1MPo3uYlmbNACBts6o1JA`(`f$0` as ManagedActivityResultLauncher<*, *>?, `f$1` as ManagedActivityResultLauncher<*, *>?, `f$2` as MutableState<*>?)
        }
    }
}
