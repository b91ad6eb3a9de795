/*
 * Keeps three untyped values and one integer, and when called with a Compose Composer and an Int
 * forwards them to one of twenty-nine composable functions across many screens, returning that
 * function's result. The classId fixed at construction picks the target and, through the casts in
 * invoke, what each slot must hold: the same slot holds a view model for one id and a string or
 * callback for another. Construction checks nothing, so a mismatch shows up only as a
 * ClassCastException when invoke runs.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.assistant.AssistantUi
import dev.landarex.core.ai.DriverState
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PaletteDraft
import dev.landarex.core.language.LocaleCapture
import dev.landarex.core.present.ChargingTotals
import dev.landarex.core.present.Figure
import dev.landarex.core.present.Period
import dev.landarex.core.text.Say
import dev.landarex.core.update.Release
import dev.landarex.licence.LicenceStatus
import dev.landarex.ui.ActivationViewModel
import dev.landarex.ui.AssistantViewModel
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.DriverMemoryViewModel
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.update.UpdateUi
import dev.landarex.voice.VoiceUiState
import java.time.ZoneId
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

class HomeScreenLambda11 : (Any?, Any?) -> Any? {
    // Selects which composable body invoke forwards to.
    val classId: Int
    /**
     * The casts in invoke give these slots their types, which change with classId.
     */
    val value0: Any?
    val value1: Any?
    val value2: Any?
    val changed: Int

    // The boolean argument is accepted but not stored.
    constructor(changed: Int, classId: Int, value0: Any?, value2: Any?, value1: Any?, flag: Boolean) {
        // Arguments bind by name, so the fourth goes to value2 and the fifth to value1, whatever
        // order they are listed in.
        this.classId = classId
        this.value0 = value0
        this.value2 = value2
        this.value1 = value1
        this.changed = changed
    }

    /**
     * Positional form: the arguments fill value0, value1 and value2 in the order given.
     */
    constructor(value0: Any?, value1: Any?, value2: Any?, changed: Int, classId: Int) {
        this.classId = classId
        this.value0 = value0
        this.value1 = value1
        this.value2 = value2
        this.changed = changed
    }

    /**
     * The stored integer goes before the two call arguments, which are always the last two
     * arguments of the target.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A null or non-Int second argument throws here, before any target runs.
        val p1 = p1 as Composer?
        val p2 = p2 as Int
        // Ids 0 to 27 each name one target; 28 and any other id, including negative ones, reach
        // the VehicleHeroKt call in the else branch.
        return when (classId) {
            0 -> HomeScreenKt.`$r8$lambda$BsyXGyJnqGf3Jt2PGsE4N7EWHug`(
                value0 as TripsUi?,
                value1 as Navigator?,
                value2 as (() -> Unit)?,
                changed,
                p1,
                p2
            )
            // The cast to List<Any>? checks only that value0 is a List, because element types are
            // erased, so a list of the wrong elements passes here.
            1 -> ChargingScreenKt.`$r8$lambda$ZmslSL4_rNcHANM_Ulwiicb1ghY`(
                value0 as List<Any>?,
                value1 as CurveSeries?,
                value2 as CurveSeries?,
                changed,
                p1,
                p2
            )
            // TypeFilter, like CurveSeries, Hsv, LearnState and OnboardingStep, has no import and
            // so resolves to a type in this package.
            2 -> ChargingScreenKt.`$r8$lambda$h2vp7YlEZGvU0kCNgCtixPW45hI`(
                value0 as Period?,
                value1 as TypeFilter?,
                value2 as (() -> Unit)?,
                changed,
                p1,
                p2
            )
            // Cases 3 and 4 both take an Hsv and a Modifier but differ in the callback, Function2
            // here and Function1 in case 4, so swapping these two ids fails at the cast.
            3 -> ColourEditorScreenKt.`$r8$lambda$nFl5_VqF5Wp60q7QU_w_4G58VUs`(
                value0 as Hsv?,
                value1 as Function2<Any, Any, Any>?,
                value2 as Modifier?,
                changed,
                p1,
                p2
            )
            4 -> ColourEditorScreenKt.`$r8$lambda$qm4QSioBohPUwpLUTdHAHlqEBV4`(
                value0 as Hsv?,
                value1 as Function1<Any, Any>?,
                value2 as Modifier?,
                changed,
                p1,
                p2
            )
            5 -> ActivationScreenKt.`$r8$lambda$suBiH5W_e83RvultmzharUaNxIs`(
                value0 as ActivationViewModel.Ui?,
                value1 as LicenceStatus?,
                value2 as ActivationViewModel?,
                changed,
                p1,
                p2
            )
            6 -> AssistantSettingsKt.`$r8$lambda$UUAHA_heGeoFLSl6F0noMv8CONY`(
                value0 as AssistantUi?,
                value1 as AssistantViewModel?,
                value2 as (() -> Unit)?,
                changed,
                p1,
                p2
            )
            7 -> BatteryScreenKt.`$r8$lambda$k8icnrWKxJQTsLNTLZEObB7iRMs`(
                value0 as BatteryUi?,
                value1 as TripsViewModel?,
                value2 as (() -> Unit)?,
                changed,
                p1,
                p2
            )
            // Reads value2 before value1, so the TripsViewModel must be in value2 and the
            // Navigator in value1, the reverse of case 7, where value1 holds the TripsViewModel.
            8 -> BatteryScreenKt.`$r8$lambda$Y2o70sc0XYPHecoEIUsh0CP4lxk`(
                value0 as List<Any>?,
                value2 as TripsViewModel?,
                value1 as Navigator?,
                changed,
                p1,
                p2
            )
            // As in case 1, the List<String>? cast does not check elements; value1 must hold an
            // Android Context.
            9 -> CarTextsCardKt.`$r8$lambda$CUq_WtFmHTBn8qdy6P_9eNUAzA4`(
                value0 as List<String>?,
                value1 as Context?,
                value2 as (() -> Unit)?,
                changed,
                p1,
                p2
            )
            10 -> ChargingScreenKt.`$r8$lambda$1LWGSRXeRdVr6tRKFILaojd3Qxs`(
                value0 as ImageVector?,
                value1 as String?,
                value2 as String?,
                changed,
                p1,
                p2
            )
            11 -> ChargingScreenKt.`$r8$lambda$PnXMmqwo92IsZD1lWiBh9yEwYe4`(
                value0 as Period?,
                value1 as ChargingTotals?,
                value2 as String?,
                changed,
                p1,
                p2
            )
            12 -> ChargingScreenKt.`$r8$lambda$5k2ldrxPKo8KvR4aueRYJBo7GNM`(
                value0 as String?,
                value1 as Say?,
                value2 as Modifier?,
                changed,
                p1,
                p2
            )
            // All three slots are strings, so any order of three strings passes the casts; only
            // the target decides what each one means.
            13 -> ChargingScreenKt.`$r8$lambda$mK9OX8MCEO8ZV0hjjOyD5YSeCLg`(
                value0 as String?,
                value1 as String?,
                value2 as String?,
                changed,
                p1,
                p2
            )
            14 -> ChargingScreenKt.`$r8$lambda$meJo1eaxJWAHc1psxvP0tmvI_j0`(
                value0 as ChargingSession?,
                value1 as List<Any>?,
                value2 as String?,
                changed,
                p1,
                p2
            )
            // Also reads value2 before value1, and because both are no-argument callbacks, a
            // swapped pair passes the casts and the target gets each callback in the other's
            // place.
            15 -> ChargingScreenKt.`$r8$lambda$G2pMvrcKL_X5h2mY9RLjb_x_GY8`(
                value0 as ChargingSession?,
                value2 as (() -> Unit)?,
                value1 as (() -> Unit)?,
                changed,
                p1,
                p2
            )
            // Both slots are DriveLook, so the casts do not check their order.
            16 -> ClusterDashboardRowsKt.`$r8$lambda$ujfAKczcMH7GfKRfXmRLM_CbjNI`(
                value0 as DriveLook?,
                value1 as DriveLook?,
                value2 as Function1<Any, Any>?,
                changed,
                p1,
                p2
            )
            17 -> ClusterDashboardRowsKt.`$r8$lambda$VT4BjwNX9bvwvdfUo1WafJ_s8FA`(
                value0 as String?,
                value1 as String?,
                value2 as (() -> Unit)?,
                changed,
                p1,
                p2
            )
            18 -> ColourEditorScreenKt.`$r8$lambda$UGUQvYTOWWDOLEtqeV5h_pNrpm0`(
                value0 as FeaturesViewModel?,
                value1 as DriveLook?,
                value2 as PaletteDraft?,
                changed,
                p1,
                p2
            )
            19 -> ColourEditorScreenKt.`$r8$lambda$SfA79Z2RWJxgSGwV_ona2U5nQu0`(
                value0 as String?,
                value1 as String?,
                value2 as Function1<Any, Any>?,
                changed,
                p1,
                p2
            )
            20 -> DetailScreensKt.`$r8$lambda$N6ItBVvEA4UzbMvFLh5nvVFuhpk`(
                value0 as ChargingSession?,
                value1 as String?,
                value2 as TripsViewModel?,
                changed,
                p1,
                p2
            )
            21 -> DisplayScreenKt.`$r8$lambda$9yN0iHg8Gj_pV1S6AtOAq_flPX4`(
                value0 as VoiceUiState?,
                value1 as ClusterUi?,
                value2 as FeaturesViewModel?,
                changed,
                p1,
                p2
            )
            22 -> DriverMemoryScreensKt.`$r8$lambda$ujDwnOVG88j4SRaALOfGeYOmB20`(
                value0 as DriverState?,
                value1 as DriverMemoryViewModel?,
                value2 as (() -> Unit)?,
                changed,
                p1,
                p2
            )
            // value1 is cast to a nullable Boolean, so a stored null passes the cast and reaches
            // the target.
            23 -> HeadUnitLanguageCardKt.`$r8$lambda$xZwXHhH5nj5EYFryuJEj14cTfEE`(
                value0 as LocaleCapture?,
                value1 as Boolean?,
                value2 as List<Any>?,
                changed,
                p1,
                p2
            )
            24 -> HomeScreenKt.`$r8$lambda$v65HAuYr5mJsyEJvwkvengLiKvo`(
                value0 as Figure?,
                value1 as Figure?,
                value2 as String?,
                changed,
                p1,
                p2
            )
            // The Function3 cast checks only that value2 is a three-argument function; its
            // argument and return types are not checked.
            25 -> OnboardingScreenKt.`$r8$lambda$FJhbxhmShTK5v4_pL6K1NP0TRmA`(
                value0 as OnboardingStep?,
                value1 as Modifier?,
                value2 as Function3<Any, Any, Any, Any>?,
                changed,
                p1,
                p2
            )
            26 -> TariffScreenKt.`$r8$lambda$kK3q_jI_4ydCqrf9eARQDSNP_kI`(
                value0 as String?,
                value1 as ZoneId?,
                value2 as TripsViewModel?,
                changed,
                p1,
                p2
            )
            // UpdatesViewModel has no import, so it is a type in this package.
            27 -> UpdatesPageKt.`$r8$lambda$zw_7Lw73I_y06VOg2sh7NTi9zKU`(
                value0 as Release?,
                value1 as UpdateUi?,
                value2 as UpdatesViewModel?,
                changed,
                p1,
                p2
            )
            else -> VehicleHeroKt.`$r8$lambda$oGr4KHOrxIWE7Hnn23y0zJa2wM0`(
                value0 as String?,
                value1 as Modifier?,
                value2 as Function2<Any, Any, Any>?,
                changed,
                p1,
                p2
            )
        }
    }
}
