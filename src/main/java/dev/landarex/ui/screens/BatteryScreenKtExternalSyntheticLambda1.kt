/*
 * Holds captured arguments for one of four composable calls and replays them when invoked with a
 * Composer and a changed-flags integer. The three constructors fill the same six slots in
 * different orders: the first fixes the class id at 2, the second at 1, and the third takes it
 * from the caller. invoke casts its arguments to Composer and Int, casts the slots back to the
 * types the chosen target expects, and forwards them.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

class `BatteryScreenKt$$ExternalSyntheticLambda1` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$1`: String
    /**
     * Typed Any because it holds an ImageVector for ids 0, 2 and any other id, but a StepMark for
     * id 1. The casts in invoke rely on the constructor having matched the id.
     */
    @JvmField val `f$0`: Any
    @JvmField val `f$2`: Boolean
    @JvmField val `f$4`: Int
    /**
     * Holds a Function3 for id 0, a Function0 for ids 1 and 2, and a Modifier for any other id. A
     * value that does not match its id fails with ClassCastException in invoke.
     */
    @JvmField val `f$3`: Any?
    @JvmField val `f$5`: Int

    constructor(first: Int, second: Int, vector: ImageVector, text: String, function: Function0<*>, flag: Boolean) {
        this.`$r8$classId` = 2
        this.`f$1` = text
        this.`f$0` = vector
        this.`f$2` = flag
        this.`f$4` = first
        this.`f$3` = function
        this.`f$5` = second
    }

    constructor(first: Int, text: String, mark: StepMark, flag: Boolean, function: Function0<*>, second: Int) {
        this.`$r8$classId` = 1
        this.`f$4` = first
        this.`f$1` = text
        this.`f$0` = mark
        this.`f$2` = flag
        this.`f$3` = function
        this.`f$5` = second
    }

    /**
     * Any classId outside 0..2 is routed to the last branch, which casts `f$3` to Modifier.
     */
    constructor(vector: ImageVector, text: String, flag: Boolean, content: Any?, first: Int, second: Int, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = vector
        this.`f$1` = text
        this.`f$2` = flag
        this.`f$3` = content
        this.`f$4` = first
        this.`f$5` = second
    }

    // The class id selects which captured composable body this instance restarts.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changed = p2 as Int
        return when (this.`$r8$classId`) {
            0 -> `$r8$lambda$dLQOwi000OGx39kh5d9Y7hZ55nw`(this.`f$0` as ImageVector, this.`f$1`, this.`f$2`, this.`f$3` as Function3<*, *, *, *>, this.`f$4`, this.`f$5`, composer, changed)
            1 -> `$r8$lambda$sAWauqMpNqq4qfKL2zK6jzQO_OM`(this.`f$4`, this.`f$1`, this.`f$0` as StepMark, this.`f$2`, this.`f$3` as Function0<*>, this.`f$5`, composer, changed)
            // Id 2 passes `f$4` before `f$3`, unlike id 0, even though both read the same slots.
            2 -> `$r8$lambda$didJ2RHGsptdynkTYrFsSxpSh0A`(this.`f$0` as ImageVector, this.`f$1`, this.`f$2`, this.`f$4`, this.`f$3` as Function0<*>, this.`f$5`, composer, changed)
            else -> `$r8$lambda$_obITDMqLDD1OdLsmL3K2Z6xBGI`(this.`f$0` as ImageVector, this.`f$1`, this.`f$2`, this.`f$3` as Modifier, this.`f$4`, this.`f$5`, composer, changed)
        }
    }
}
