/*
 * Stores one Boolean and one Int, and on each invocation runs a chosen composable with them,
 * adding the Composer and flag Int supplied by the caller. Six targets can be reached: ids 0 to 4
 * through explicit branches and every other id through the else branch.
 */
package dev.landarex.ui

import androidx.compose.runtime.Composer
import dev.landarex.ui.screens.OnboardingScreenKt
import dev.landarex.ui.screens.VehicleScreenKt
import dev.landarex.ui.screens.trips.TripTemperatureScreenKt
import dev.landarex.ui.screens.trips.TripsParkedKt

/** Composable restart lambda capturing a flag and an int; the class id picks the target. */
class `MainActivityKt$$ExternalSyntheticLambda10` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Boolean
    @JvmField val `f$1`: Int

    /**
     * The parameter order (changed, classId, flag) differs from the field order. Swapping changed
     * and classId at a call site still compiles, since both are Int, but routes the call to the
     * wrong target.
     */
    constructor(changed: Int, classId: Int, flag: Boolean) {
        this.`$r8$classId` = classId
        this.`f$0` = flag
        this.`f$1` = changed
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val classId = `$r8$classId`
        // Both casts run before dispatch and apply to every branch; each target takes the flag
        // first and the int second.
        val composer = composerArg as Composer
        val composerFlags = flagsArg as Int
        return when (classId) {
            0 -> MainActivityKt.`$r8$lambda$CjxcsgmaJRIuxG_2O0sPmcQai48`(`f$0`, `f$1`, composer, composerFlags)
            1 -> MainActivityKt.`$r8$lambda$WGLog4_yWQtvRpvOnbrJKusirHo`(`f$0`, `f$1`, composer, composerFlags)
            2 -> OnboardingScreenKt.`$r8$lambda$eN_1XiLqOLFgnfB15v_ru_FitT8`(`f$0`, `f$1`, composer, composerFlags)
            3 -> VehicleScreenKt.`$r8$lambda$SfyP_Z1YDURyAsi7aCgGvbMFshE`(`f$0`, `f$1`, composer, composerFlags)
            4 -> TripTemperatureScreenKt.`$r8$lambda$HGA0f1Y8d6Nx0AvCmNg3Mp8_gs4`(`f$0`, `f$1`, composer, composerFlags)
            else -> TripsParkedKt.`$r8$lambda$iLHzo2MRsDY2UsK_DsuDDgK95tM`(`f$0`, `f$1`, composer, composerFlags)
        }
    }
}
