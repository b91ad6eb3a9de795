package dev.landarex.voice

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to VoiceController.journalWakeLine.
internal class JournalWakeLine(controller: VoiceController) :
    FunctionReferenceImpl(
        1,
        controller,
        VoiceController::class.java,
        "journalWakeLine",
        "journalWakeLine(Ljava/lang/String;)V",
        0,
    ),
    (String) -> Unit {
    /**
     * Arity 1 and the String descriptor given to the superclass match this one-parameter invoke.
     */
    override fun invoke(p0: String) {
        (receiver as VoiceController).journalWakeLine(p0)
    }
}
