/*
 * Keeps four untyped values and two integers, and when called with a Compose Composer and an Int
 * casts the values to the types one of six composable functions takes, then calls it with the
 * integers and both call arguments and returns its result. The classId fixed at construction picks
 * the target. Each target reads the four slots in its own order, so a caller must put each value
 * in the slot that its target reads.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import dev.landarex.core.present.Figure
import dev.landarex.core.text.Say
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.VoiceViewModel
import kotlin.jvm.functions.Function3

class HomeScreenLambda0 : (Any?, Any?) -> Any? {
    // Selects which composable body invoke forwards to.
    val classId: Int
    /**
     * A value of the wrong type is accepted here and throws ClassCastException only when invoke
     * casts it.
     */
    val value0: Any?
    val value1: Any?
    val value2: Any?
    val value3: Any?
    val changed: Int
    /**
     * Both integers go unchanged to every target as its fifth and sixth arguments.
     */
    val changed1: Int

    /**
     * Parameters bind by name, not position: the second argument goes to value2 and the fourth to
     * value1.
     */
    constructor(value0: Any?, value2: Any?, value3: Any?, value1: Any?, changed: Int, changed1: Int, classId: Int) {
        this.classId = classId
        this.value0 = value0
        this.value2 = value2
        this.value3 = value3
        this.value1 = value1
        this.changed = changed
        this.changed1 = changed1
    }

    /**
     * The first argument fills value3; for classId 3 that slot is read first, as a Say.
     */
    constructor(value3: Any?, value0: String?, value1: Any?, value2: String?, changed: Int, changed1: Int, classId: Int) {
        this.classId = classId
        this.value3 = value3
        this.value0 = value0
        this.value1 = value1
        this.value2 = value2
        this.changed = changed
        this.changed1 = changed1
    }

    constructor(value0: String?, value1: Figure?, value2: String?, value3: Any?, changed: Int, changed1: Int, classId: Int) {
        this.classId = classId
        this.value0 = value0
        this.value1 = value1
        this.value2 = value2
        this.value3 = value3
        this.changed = changed
        this.changed1 = changed1
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A null or non-Int second argument throws here, before any target runs.
        val p1 = p1 as Composer?
        val p2 = p2 as Int
        // Ids 0 to 4 pick fixed targets; every other id, including negative ones, reaches the
        // HomeScreenKt call in the else branch.
        return when (classId) {
            0 -> HomeScreenKt.`$r8$lambda$FKSD9ynXADzU17WEqshB6VEJZEA`(
                value0 as String?,
                value1 as Figure?,
                value2 as String?,
                value3 as String?,
                changed,
                changed1,
                p1,
                p2
            )
            // Reads the slots as value0, value3, value2, value1, so the PaddingValues must be in
            // value3 and the Function3 in value1.
            1 -> BatteryScreenKt.`$r8$lambda$i21Naq24pvFB4DxOWCaraOWcPso`(
                value0 as Modifier?,
                value3 as PaddingValues?,
                value2 as (() -> Unit)?,
                value1 as Function3<Any, Any, Any, Any>?,
                changed,
                changed1,
                p1,
                p2
            )
            2 -> BatteryScreenKt.`$r8$lambda$p_dM4hDL6Rs8OBcxSgKiFCRtkMs`(
                value0 as String?,
                value1 as Figure?,
                value2 as String?,
                value3 as Color?,
                changed,
                changed1,
                p1,
                p2
            )
            3 -> ChargingScreenKt.`$r8$lambda$URWuQjmyNipoJQWEwcY8xZz4zzk`(
                value3 as Say?,
                value0 as String?,
                value1 as Modifier?,
                value2 as String?,
                changed,
                changed1,
                p1,
                p2
            )
            4 -> DisplayScreenKt.`$r8$lambda$L1wWZVKFioLZEbT3rvcz_I3WYjQ`(
                value0 as FeaturesViewModel?,
                value2 as Navigator?,
                value3 as (() -> Unit)?,
                value1 as VoiceViewModel?,
                changed,
                changed1,
                p1,
                p2
            )
            else -> HomeScreenKt.`$r8$lambda$6xpNmK1k6WHDq_l6WZv3qFDVC8Y`(
                value3 as RowScope?,
                value0 as String?,
                value1 as Say?,
                value2 as String?,
                changed,
                changed1,
                p1,
                p2
            )
        }
    }
}
