/*
 * Lets one class stand in for seventeen different no-argument functions over a single controller,
 * choosing the static target by the classId fixed at construction.
 */
package dev.landarex.voice

// Runs the no-argument VoiceController lambda picked by classId.
class VoiceControllerExternalSyntheticLambda0(
    private val controller: VoiceController,
    private val classId: Int,
) : Function0<Any?> {
    /**
     * The chosen lambda's result is passed back untyped as Any?, so the caller decides what to
     * make of it.
     */
    override fun invoke(): Any? {
        // Ids 0 to 15 each run the lambda with the same number; any other id, whether negative or
        // 16 and above, falls through to lambda16 instead of throwing.
        when (this.classId) {
            0 -> return VoiceController.lambda0(this.controller)
            1 -> return VoiceController.lambda1(this.controller)
            2 -> return VoiceController.lambda2(this.controller)
            3 -> return VoiceController.lambda3(this.controller)
            4 -> return VoiceController.lambda4(this.controller)
            5 -> return VoiceController.lambda5(this.controller)
            6 -> return VoiceController.lambda6(this.controller)
            7 -> return VoiceController.lambda7(this.controller)
            8 -> return VoiceController.lambda8(this.controller)
            9 -> return VoiceController.lambda9(this.controller)
            10 -> return VoiceController.lambda10(this.controller)
            11 -> return VoiceController.lambda11(this.controller)
            12 -> return VoiceController.lambda12(this.controller)
            13 -> return VoiceController.lambda13(this.controller)
            14 -> return VoiceController.lambda14(this.controller)
            15 -> return VoiceController.lambda15(this.controller)
            else -> return VoiceController.lambda16(this.controller)
        }
    }

}
