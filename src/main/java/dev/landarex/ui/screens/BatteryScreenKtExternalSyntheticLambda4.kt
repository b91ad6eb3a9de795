/*
 * Captures a BatteryLiveUi, a Modifier, a no-argument function and an Int. It forwards them
 * unchanged, together with the Composer and changed flags from invoke's arguments, to one of three
 * functions picked by the class id.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import dev.landarex.ui.BatteryLiveUi

class `BatteryScreenKt$$ExternalSyntheticLambda4`(ui: BatteryLiveUi, modifier: Modifier, function: Function0<*>, value: Int, classId: Int) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: BatteryLiveUi = ui
    @JvmField val `f$1`: Modifier = modifier
    @JvmField val `f$2`: Function0<*> = function
    @JvmField val `f$3`: Int = value

    // The class id selects which captured composable body this instance restarts.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changed = p2 as Int
        // Ids 0 and 1 each have their own target, and any other id, such as 2, falls to the third.
        return when (this.`$r8$classId`) {
            0 -> `$r8$lambda$4ZFP97NxS01b_4NqIhquRDtatcE`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, composer, changed)
            1 -> `$r8$lambda$JiqJwNVQ4nrYUVEPwLsWm5xaltw`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, composer, changed)
            else -> `$r8$lambda$xF56_vjOJXSTSYCNodTzJGc6Lk8`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, composer, changed)
        }
    }
}
