/*
 * Turns a TripsViewModel into a no-argument callback. Id 0 calls ChargingScreenKt, id 1 calls a
 * nested `ChargingScreenKt$ChargingScreen$3$1` function, and any other id calls a
 * PackCapacityScreenKt nested function, with the view model as the only argument.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.TripsViewModel

class ChargingScreenKtExternalSyntheticLambda28(
    @JvmField val `f$0`: TripsViewModel,
    classId: Int
) : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int = classId

    override fun invoke(): Any? {
        return when (this.`$r8$classId`) {
            0 -> ChargingScreenKt.`$r8$lambda$5Ilru8ztxfiB413C6EKLfxbc5Ck`(this.`f$0`)
            1 -> `ChargingScreenKt$ChargingScreen$3$1`.`$r8$lambda$y_HQ9uBG_Rg5dnclTyVV5wdfKNo`(this.`f$0`)
            else -> `PackCapacityScreenKt$PackCapacityScreen$1$3`.`$r8$lambda$OxT_DWUljmNEIzQZj0RHlN3qll0`(this.`f$0`)
        }
    }
}
