/*
 * Turns a launcher and a VoiceViewModel into a Boolean-taking callback. Id 0 forwards both, plus
 * the value, to the DisplayScreenKt body, and any other id forwards them to the
 * `DisplayScreenKt$VoiceCard$2` body.
 */
package dev.landarex.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import dev.landarex.ui.VoiceViewModel

// Shared holder for several captured lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda34` : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: ManagedActivityResultLauncher<*, *>?
    @JvmField
    val `f$1`: VoiceViewModel?

    constructor(launcher: ManagedActivityResultLauncher<*, *>?, model: VoiceViewModel?, classId: Int) {
        `$r8$classId` = classId
        `f$0` = launcher
        `f$1` = model
    }

    override fun invoke(value: Any?): Any? {
        // The argument must be a non-null Boolean; anything else throws before dispatch, so
        // neither target ever sees a missing flag.
        val booleanValue = value as Boolean
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$sjcznZSb5SRL9AGHp_LuMkDTkko`(`f$0`, `f$1`, booleanValue)
            else -> `DisplayScreenKt$VoiceCard$2`.`$r8$lambda$65g3CxLdg943WC7oDHkzIlM14vw`(`f$0`, `f$1`, booleanValue)
        }
    }
}
