/*
 * Wraps a VoiceController as a no-argument callback that calls its onWakeWord when invoked.
 */
package dev.landarex.voice

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [VoiceController.onWakeWord].
 */
internal class OnWakeWord(controller: VoiceController) :
    FunctionReferenceImpl(0, controller, VoiceController::class.java, "onWakeWord", "onWakeWord()V", 0),
    () -> Unit {
    /**
     * The constructor stores the controller as the receiver, so this cast succeeds.
     */
    override fun invoke() {
        (receiver as VoiceController).onWakeWord()
    }
}
