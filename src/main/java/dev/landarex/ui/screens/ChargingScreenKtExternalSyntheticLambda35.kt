/*
 * Forwards its captured Long, String and Int, followed by the given Composer and Int, to a
 * ChargingScreenKt function for id 0 or to one of two TripDetailPaneKt functions for other ids.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.ui.screens.trips.TripDetailPaneKt

class ChargingScreenKtExternalSyntheticLambda35(
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: Int,
    classId: Int,
    @JvmField val `f$0`: Long
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int = classId

    // This form always selects the second variant
    constructor(`f$0`: Long, `f$2`: Int, `f$1`: String) : this(`f$1`, `f$2`, 1, `f$0`)

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // The primary constructor takes `f$1`, `f$2`, the id and then `f$0`, yet the calls pass
        // `f$0`, `f$1`, `f$2`. Only the secondary constructor lists its arguments in forwarding
        // order.
        val i = this.`$r8$classId`
        val j = this.`f$0`
        val str = this.`f$1`
        val i2 = this.`f$2`
        return when (i) {
            0 -> ChargingScreenKt.`$r8$lambda$hI6l079IuS_bUK4co7S9OIbApvU`(j, str, i2, obj as Composer, obj2 as Int)
            1 -> TripDetailPaneKt.`$r8$lambda$bj0vfUOOCyyadosLse21YozX7dI`(j, str, i2, obj as Composer, obj2 as Int)
            else -> TripDetailPaneKt.`$r8$lambda$F20Ok947PYcPbkJbaPSxelz_qU8`(j, str, i2, obj as Composer, obj2 as Int)
        }
    }
}
