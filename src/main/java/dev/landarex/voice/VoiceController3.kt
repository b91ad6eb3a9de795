/*
 * Wraps a controller as a one-argument function, so each wake line passed to invoke reaches that
 * controller's journalWakeLine.
 */
package dev.landarex.voice

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to VoiceController.journalWakeLine.
internal class VoiceController3(bound: Any?) :
    FunctionReferenceImpl(1, bound, VoiceController::class.java, "journalWakeLine", "journalWakeLine(Ljava/lang/String;)V", 0),
    Function1<String, Unit> {

    override fun invoke(line: String) {
        (this.receiver as VoiceController).journalWakeLine(line)
    }
}
