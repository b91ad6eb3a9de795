/*
 * Packs two Int values and a Modifier into a two-argument Compose function whose call is routed,
 * by a class id, to a function on one of five screen classes.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.ui.screens.trips.TripsFormatKt

class `VehicleScreenKt$$ExternalSyntheticLambda11` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$1`: Modifier
    @JvmField val `f$0`: Int
    @JvmField val `f$2`: Int

    /**
     * The Modifier comes last in both constructors but is stored as f$1, between the two Ints.
     */
    constructor(firstValue: Int, secondValue: Int, classId: Int, modifier: Modifier) {
        `$r8$classId` = classId
        `f$1` = modifier
        `f$0` = firstValue
        `f$2` = secondValue
    }

    /**
     * This form always selects id 0, the VehicleScreenKt target.
     */
    constructor(firstValue: Int, secondValue: Int, modifier: Modifier) {
        `$r8$classId` = 0
        `f$0` = firstValue
        `f$1` = modifier
        `f$2` = secondValue
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val classId = `$r8$classId`
        val composer = composerArg as Composer
        val changed = changedArg as Int
        // Ids 0 to 3 pick a named target, and every other id, negatives included, goes to
        // TripsFormatKt; each target gets f$0, f$1, f$2 in stored order.
        return when (classId) {
            0 -> VehicleScreenKt.`$r8$lambda$aLWVXeIkbpMI6vGNDO_rNBgcpIQ`(`f$0`, `f$1`, `f$2`, composer, changed)
            1 -> BackgroundSelfStartKt.`$r8$lambda$ByTZgf5pytbCiiY5DIkmwfmBn50`(`f$0`, `f$1`, `f$2`, composer, changed)
            2 -> ChargingScreenKt.`$r8$lambda$_WHQFrOm53ddDBYNFkfzFdqvs7E`(`f$0`, `f$1`, `f$2`, composer, changed)
            3 -> ClusterTemplatePickerKt.`$r8$lambda$NqIQheI59WBlaIyiXg6RhnLeCg8`(`f$0`, `f$1`, `f$2`, composer, changed)
            else -> TripsFormatKt.`$r8$lambda$RBCN0h1qDOyn3BkSvxxvygrpr40`(`f$0`, `f$1`, `f$2`, composer, changed)
        }
    }
}
