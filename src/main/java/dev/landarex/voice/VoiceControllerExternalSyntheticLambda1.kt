/*
 * Lets one class act as six one-argument controller functions, chosen by classId, with the
 * argument cast to each target's parameter type.
 */
package dev.landarex.voice

import dev.landarex.core.text.Wording

// Runs the one-argument VoiceController lambda picked by classId.
class VoiceControllerExternalSyntheticLambda1(
    private val controller: VoiceController,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        // Ids 0, 1 and 3 take a Wording, 2 an Int and 4 a String; every other id reaches lambda22
        // with a String cast.
        when (this.classId) {
            0 -> return VoiceController.lambda17(this.controller, p0 as Wording)
            1 -> return VoiceController.lambda18(this.controller, p0 as Wording)
            2 -> return VoiceController.lambda19(this.controller, p0 as Int)
            3 -> return VoiceController.lambda20(this.controller, p0 as Wording)
            4 -> return VoiceController.lambda21(this.controller, p0 as String)
            else -> return VoiceController.lambda22(this.controller, p0 as String)
        }
    }

}
