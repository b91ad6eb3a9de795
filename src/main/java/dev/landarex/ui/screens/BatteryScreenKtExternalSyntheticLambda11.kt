/*
 * Captures a BatteryLiveUi and an Int. When invoked with a Composer and changed flags, it forwards
 * all four values to one of two functions chosen by the class id.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer

import dev.landarex.ui.BatteryLiveUi

class `BatteryScreenKt$$ExternalSyntheticLambda11`(ui: BatteryLiveUi, value: Int, classId: Int) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: BatteryLiveUi = ui
    @JvmField val `f$1`: Int = value

    // The class id selects which captured composable body this instance restarts.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val classId = this.`$r8$classId`
        val composer = p1 as Composer
        val changed = p2 as Int
        // Id 0 picks the first target, and every other value, negative ones included, picks the
        // second.
        return when (classId) {
            0 -> `$r8$lambda$CdfQvj6NmEC4FyCgvHYH7cy8TUo`(this.`f$0`, this.`f$1`, composer, changed)
            else -> `$r8$lambda$jG9v_ogfQi7TWCTmjXzu6nJOuZk`(this.`f$0`, this.`f$1`, composer, changed)
        }
    }
}
