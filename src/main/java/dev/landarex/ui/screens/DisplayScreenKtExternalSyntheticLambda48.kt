/*
 * Stores six values for one of four composable bodies that run later with a composer and change
 * flags. Id 0 goes to a widget list in DisplayScreenKt, id 1 to a charging view, id 2 to a colour
 * editor row, and any other id to an onboarding part. The three constructors place arguments
 * differently, and each branch reads the slots in the order its constructor wrote them. `f$3` is
 * always the Boolean and `f$5` is always the Int.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.ui.ChargingUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.widget.WidgetUi

// Shared holder for several captured composable lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda48` : Function2<Any?, Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$3`: Boolean
    @JvmField
    val `f$1`: Any?
    @JvmField
    val `f$4`: Any?
    @JvmField
    val `f$2`: Any?
    @JvmField
    val `f$5`: Int

    /**
     * Fixes the id at 1, putting the callback in `f$1` and the second function in `f$2`. Branch 1
     * reads `f$1`, `f$4` and `f$2` in that order, which restores the original argument order.
     */
    constructor(ui: ChargingUi?, flag: Boolean, callback: Function0<*>?, onValue: Function1<*, *>?, onOtherValue: Function1<*, *>?, flags: Int) {
        `$r8$classId` = 1
        `f$0` = ui
        `f$3` = flag
        `f$1` = callback
        `f$4` = onValue
        `f$2` = onOtherValue
        `f$5` = flags
    }

    /**
     * Positional form with a caller-supplied id. It suits the ids whose targets read `f$0`, `f$1`
     * and `f$2` in sequence, such as id 0 and the else branch.
     */
    constructor(captured0: Any?, captured1: Any?, captured2: Any?, flag: Boolean, function: Function<*>?, flags: Int, classId: Int) {
        `$r8$classId` = classId
        `f$0` = captured0
        `f$1` = captured1
        `f$2` = captured2
        `f$3` = flag
        `f$4` = function
        `f$5` = flags
    }

    /**
     * Fixes the id at 2; the callback lands in `f$2` and the modifier in `f$4`, matching branch
     * 2's casts.
     */
    constructor(text: String?, otherText: String?, flag: Boolean, callback: Function0<*>?, modifier: Modifier?, flags: Int) {
        `$r8$classId` = 2
        `f$0` = text
        `f$1` = otherText
        `f$3` = flag
        `f$2` = callback
        `f$4` = modifier
        `f$5` = flags
    }

    /**
     * A mismatch between the id and the constructor used shows up only here, as a
     * ClassCastException from one of the slot casts.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$d4jCtwxeV7xKZYN3nf62iJa2Wp4`(`f$0` as WidgetUi?, `f$1` as List<*>?, `f$2` as FeaturesViewModel?, `f$3`, `f$4` as Function1<*, *>?, `f$5`, composer as Composer?, changed as Int)
            1 -> ChargingScreenKt.`$r8$lambda$9MF9JDmSQ0FpCvWxhzxfFp5C9vI`(`f$0` as ChargingUi?, `f$3`, `f$1` as Function0<*>?, `f$4` as Function1<*, *>?, `f$2` as Function1<*, *>?, `f$5`, composer as Composer?, changed as Int)
            2 -> ColourEditorScreenKt.`$r8$lambda$pHtS7leYYVCYXnFt_dN__0sCuDY`(`f$0` as String?, `f$1` as String?, `f$3`, `f$2` as Function0<*>?, `f$4` as Modifier?, `f$5`, composer as Composer?, changed as Int)
            else -> OnboardingPartsKt.`$r8$lambda$8_qVJFubzxsqprS8NbuEKeRLv1s`(`f$0` as String?, `f$1` as String?, `f$2` as String?, `f$3`, `f$4` as Function0<*>?, `f$5`, composer as Composer?, changed as Int)
        }
    }
}
