/*
 * Dispatches one two-argument function object to one of thirty composable bodies spread across the
 * screens package, choosing the body by the integer `$r8$classId` fixed at construction. Each
 * instance carries two captured values, stored untyped in `f$0` and `f$1`, plus an Int `f$2` that
 * every body receives unchanged as its third argument. invoke casts the incoming arguments to
 * Composer and Int, casts the captured values to the types the chosen body expects, and forwards
 * all five values, returning whatever that body returns. Because the constructor accepts Any?, a
 * wrong pairing of id and captured values is not caught when the object is built and only fails
 * with a cast exception on invoke.
 */
package dev.landarex.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.cluster.ClusterCalibration
import dev.landarex.core.cluster.DashboardFit
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.derived.DrainRate
import dev.landarex.core.present.VehicleReadout
import dev.landarex.core.text.Say
import dev.landarex.hearing.HearingFiles
import dev.landarex.translate.TranslationUi
import dev.landarex.ui.ActivationViewModel
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.ContributionCard
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.LaunchPhase
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TariffUi
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.car.TopDownShape
import dev.landarex.ui.theme.ThemeMode

// Shared composable lambda: `$r8$classId` selects which lambda body runs with the two captured values.
class `HomeScreenKt$$ExternalSyntheticLambda3`(
    @JvmField val `f$0`: Any?,
    @JvmField val `f$1`: Any?,
    @JvmField val `f$2`: Int,
    @JvmField val `$r8$classId`: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Expects a Composer first and a boxed Int second; any other argument type, or a null second
     * argument, makes the cast throw before any branch is chosen.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val changed = changedArg as Int
        // Each branch is a plain cast-and-call, so adding a body means adding a new id here and
        // building instances with that id; ids 0 to 28 are matched exactly and anything else falls
        // through to the final branch.
        return when (`$r8$classId`) {
            // The casts target non-null types, so a null captured value throws here even if the
            // called body could accept it; for example id 0 needs `f$0` to be a TripsUi and `f$1`
            // a Navigator.
            0 -> HomeScreenKt.`$r8$lambda$WcGa2cR6U4JTUZIxDGBI8G9pljE`(`f$0` as TripsUi, `f$1` as Navigator, `f$2`, composer, changed)
            1 -> ActivationScreenKt.`$r8$lambda$qbCT9m2bOh4eUozSBsIyGjos84c`(`f$0` as ActivationViewModel.Ui, `f$1` as ActivationViewModel, `f$2`, composer, changed)
            2 -> ArmenianHearingSectionKt.`$r8$lambda$q2i8fKAQ8RTB9wIMgKEAYjuPZgY`(`f$0` as HearingFiles, `f$1` as VoiceViewModel, `f$2`, composer, changed)
            // Ids 3 and 7 both take a String first but differ in the second value, a Function0
            // versus a Say, so the id alone decides the target, not the first capture.
            3 -> BatteryScreenKt.`$r8$lambda$fFfBLSZDkk3IHZLnFxrtfNYPV64`(`f$0` as String, `f$1` as Function0<*>, `f$2`, composer, changed)
            4 -> BatteryScreenKt.`$r8$lambda$LWdlcQLPD_ohKk55ojERdaAv_Og`(`f$0` as ChargingSession, `f$1` as Function0<*>, `f$2`, composer, changed)
            5 -> BatteryScreenKt.`$r8$lambda$mgcPdnLqMwM6Yuf0eDaOvEf3WYk`(`f$0` as DrainRate, `f$1` as BatteryUi, `f$2`, composer, changed)
            6 -> BatteryScreenKt.`$r8$lambda$MHFcU9OPQHXb8olZ0F04Ze53PfE`(`f$0` as BatteryUi, `f$1` as Modifier, `f$2`, composer, changed)
            7 -> BatteryScreenKt.`$r8$lambda$GoPbvUF69jA4mwq9vnOsBMlKeeE`(`f$0` as String, `f$1` as Say, `f$2`, composer, changed)
            8 -> CarSetupAndDataScreensKt.`$r8$lambda$CreO0ZX8ia_MNCU_wnO_9hP16TQ`(`f$0` as MainViewModel, `f$1` as Navigator, `f$2`, composer, changed)
            9 -> ChargingScreenKt.`$r8$lambda$_yTYaDVQ8hir4YcLFxrZ39cdTrw`(`f$0` as ChargingSession, `f$1` as String, `f$2`, composer, changed)
            10 -> ChargingScreenKt.`$r8$lambda$W6vQw9ceWeiedl9_jxAQ7czx1gU`(`f$0` as TariffUi, `f$1` as Function0<*>, `f$2`, composer, changed)
            11 -> ChargingScreenKt.`$r8$lambda$dfDgBoKMvRXxJ8LBj9Xl9YnC7AA`(`f$0` as ChargingSession, `f$1` as List<*>, `f$2`, composer, changed)
            12 -> ClusterDashboardRowsKt.`$r8$lambda$s9rHo4jeqLL_KtYFtJWgCj2CWp0`(`f$0` as DashboardScales, `f$1` as FeaturesViewModel, `f$2`, composer, changed)
            13 -> ClusterTemplatePickerKt.`$r8$lambda$pPvJhGKqu1RpqjU0aKHpqpMbAXU`(`f$0` as Bitmap, `f$1` as String, `f$2`, composer, changed)
            14 -> DashboardFitScreenKt.`$r8$lambda$OrojcEjIc2FTvya_NkC2aqik3a0`(`f$0` as DashboardFit, `f$1` as String, `f$2`, composer, changed)
            15 -> DashboardFitScreenKt.`$r8$lambda$Lj54fWrPjCgQjaMm3MmVJkX_NZc`(`f$0` as FeaturesViewModel, `f$1` as Navigator, `f$2`, composer, changed)
            // Function types are cast with star projections, which only checks that the object is
            // a Function0, not its return type, so a function of the wrong shape is not caught by
            // this cast.
            16 -> DisplayScreenKt.`$r8$lambda$MkYN_ml_LfKrWdVxWREjmhvC5_M`(`f$0` as Function0<*>, `f$1` as Function0<*>, `f$2`, composer, changed)
            17 -> DisplayScreenKt.`$r8$lambda$hj3Sij2NmZA_BP_o16wGYNmAmFo`(`f$0` as ClusterCalibration, `f$1` as FeaturesViewModel, `f$2`, composer, changed)
            18 -> HomeScreenKt.`$r8$lambda$7b5QIRnNv6pQ7na7Px88f2brdoM`(`f$0` as TripsViewModel, `f$1` as String, `f$2`, composer, changed)
            19 -> OnboardingPartsKt.`$r8$lambda$2BAg94wUQstFSWWcONx0fV4MkS8`(`f$0` as Modifier, `f$1` as Function2<*, *, *>, `f$2`, composer, changed)
            20 -> OnboardingScreenKt.`$r8$lambda$fZx65lOWMjRPjpKwzizKHVvdYWY`(`f$0` as LaunchPhase, `f$1` as Modifier, `f$2`, composer, changed)
            21 -> OnboardingScreenKt.`$r8$lambda$21POeHOxKrPeayFkTQ7RpCEzSaw`(`f$0` as CarEntry, `f$1` as Function1<*, *>, `f$2`, composer, changed)
            22 -> SettingsOverlayLanguageKt.`$r8$lambda$YEPIH58C5brlJiginlQG_SB7rpE`(`f$0` as TranslationUi, `f$1` as Function1<*, *>, `f$2`, composer, changed)
            23 -> SettingsScreenKt.`$r8$lambda$nIjf9tKvfflzOuRu0w7tlZi_qKA`(`f$0` as SettingEntry, `f$1` as Function0<*>, `f$2`, composer, changed)
            24 -> SettingsScreenKt.`$r8$lambda$rPnaMCrYw2A80BphNoV7AQnOSDc`(`f$0` as ThemeMode, `f$1` as Function1<*, *>, `f$2`, composer, changed)
            25 -> SettingsScreenKt.`$r8$lambda$1pNyY3BM3eQZKHsLHMUm4LJRENE`(`f$0` as MainViewModel, `f$1` as ContributionCard, `f$2`, composer, changed)
            26 -> TariffScreenKt.`$r8$lambda$Tvuw48LfkDheB9l3_18OFwMLaoo`(`f$0` as TariffUi, `f$1` as TripsViewModel, `f$2`, composer, changed)
            27 -> VehicleCardsKt.`$r8$lambda$137BTDio6TxCiUfxLY1gHOsmnmQ`(`f$0` as VehicleReadout, `f$1` as Modifier, `f$2`, composer, changed)
            // Last matched id; an id of 29, a negative id or any other unmatched value reaches the
            // VehicleScreenKt branch below, which then requires a TopDownShape and a Modifier.
            28 -> VehicleHeroKt.`$r8$lambda$o51kZF0LJ_BK6G9mBW6EZGs4zqE`(`f$0` as Hints, `f$1` as Modifier, `f$2`, composer, changed)
            else -> VehicleScreenKt.`$r8$lambda$a4O4PSFm38w_H4tlr0tCBlw2xX8`(`f$0` as TopDownShape, `f$1` as Modifier, `f$2`, composer, changed)
        }
    }
}
