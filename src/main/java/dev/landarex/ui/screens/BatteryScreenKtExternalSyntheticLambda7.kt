/*
 * Captures three Ints plus either a String or a Modifier, and forwards them to one of two
 * functions along with the Composer and changed flags from invoke. The constructor used fixes the
 * class id: the String form sets 0 and the Modifier form sets 1.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class `BatteryScreenKt$$ExternalSyntheticLambda7` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$1`: Int
    /**
     * Typed Any so it can hold either the String or the Modifier; invoke casts it back according
     * to the class id.
     */
    @JvmField val `f$0`: Any
    @JvmField val `f$2`: Int
    @JvmField val `f$3`: Int

    constructor(first: Int, second: Int, third: Int, modifier: Modifier) {
        this.`$r8$classId` = 1
        this.`f$1` = first
        this.`f$0` = modifier
        this.`f$2` = second
        this.`f$3` = third
    }

    constructor(text: String, first: Int, second: Int, third: Int) {
        this.`$r8$classId` = 0
        this.`f$0` = text
        this.`f$1` = first
        this.`f$2` = second
        this.`f$3` = third
    }

    // The class id selects which captured composable body this instance restarts.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changed = p2 as Int
        // For id 1 the Int `f$1` goes before the Modifier, which reverses the String branch's
        // argument order.
        return when (this.`$r8$classId`) {
            0 -> `$r8$lambda$I1VPu3qroKRL4d4lujeo7OI0q58`(this.`f$0` as String, this.`f$1`, this.`f$2`, this.`f$3`, composer, changed)
            else -> `$r8$lambda$urEA_OV_vYWFYlD8_THYoDE9_Lc`(this.`f$1`, this.`f$0` as Modifier, this.`f$2`, this.`f$3`, composer, changed)
        }
    }
}
