/*
 * Wraps one captured value and a numeric id into a no-argument callback. invoke casts the value to
 * the type the chosen target expects and returns that target's result.
 */
package dev.landarex.ui

import androidx.compose.animation.core.Animatable

/** No-argument lambda; the class id picks which target receives the single captured value. */
class `MainActivityKt$$ExternalSyntheticLambda1` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?

    constructor(classId: Int, captured: Any?) {
        this.`$r8$classId` = classId
        this.`f$0` = captured
    }

    override fun invoke(): Any? {
        val classId = `$r8$classId`
        val captured = `f$0`
        // Ids 0 and 1 pick fixed targets; any other id falls through to the Animatable target, so
        // the caller must pair each id with the matching captured type.
        return when (classId) {
            0 -> MainActivityKt.`$r8$lambda$vdibGgWyj3BvAIX3unlA8_J5Z44`(captured as Navigator)
            1 -> InAppVoicePanelKt.`$r8$lambda$uvZ3VxNCiYQaupIs2HxAmZ0Kg94`(captured as VoiceViewModel)
            else -> VoiceOverlayKt.`$r8$lambda$D5caHW2_o2Z73_iwDzBzW8xfTQE`(captured as Animatable<*, *>)
        }
    }
}
