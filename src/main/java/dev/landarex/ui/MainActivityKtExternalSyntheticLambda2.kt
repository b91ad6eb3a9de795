/*
 * Defers a call that needs one captured value plus a MutableState, choosing the target by id when
 * invoked.
 */
package dev.landarex.ui

import androidx.compose.runtime.MutableState

/** No-argument lambda capturing a value and a state holder; the class id picks the target. */
class `MainActivityKt$$ExternalSyntheticLambda2` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: MutableState<*>

    constructor(captured: Any?, state: MutableState<*>, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = captured
        this.`f$1` = state
    }

    override fun invoke(): Any? {
        // Only id 0 reaches the onboarding target; every other id goes to the SupportDialogKt
        // target, which casts f$0 to Function1.
        return when (`$r8$classId`) {
            0 -> MainActivityKt.`$r8$lambda$QwcbtwU2AY55AhVJld1eDZzcFMw`(`f$0` as OnboardingPrefs, `f$1`)
            else -> `SupportDialogKt$ComposeSupport$2`.`$r8$lambda$Wxl8OZy1KpatukNlYtchIioEglQ`(`f$0` as Function1<*, *>, `f$1`)
        }
    }
}
