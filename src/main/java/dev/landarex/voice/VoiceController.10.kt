package dev.landarex.voice

import dev.landarex.assistant.AssistantSession
import dev.landarex.core.text.Wording
import dev.landarex.core.voice.VoiceDialogue
import dev.landarex.core.voice.VoicePress
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

class VoiceController private constructor(route: VoiceRoute) {
    /**
     * Null until a dialogue is assigned. Volatile so other threads see the latest one.
     */
    @Volatile private var dialogue: VoiceDialogue? = null

    /** One running session, so the trigger-idle edge can cancel exactly it. */
    class SessionRun(
        val dialogue: VoiceDialogue,
        val press: VoicePress,
        /** Floor ledger for this session; may be null. */
        val route: VoiceSessionRoute?,
        val watch: OwnCaptureWatch,
        /** The AI wrap-up driver; null when the session has no assistant. */
        val ai: AssistantSession? = null,
    ) {
        /**
         * Only cancel() writes this, and nothing resets it, so once true it stays true.
         */
        @Volatile var cancelled = false
            private set
        @Volatile var talk: Job? = null

        /** The exactly-once commit latch: the first commit sets it, a duplicate for the same press is dropped. */
        val committed = AtomicBoolean(false)

        /** Cancel this session, including any in-flight [talk] job. */
        fun cancel() {
            // The flag is set before the job is cancelled, so code reacting to that job's
            // cancellation already reads cancelled as true.
            cancelled = true
            talk?.cancel()
        }
    }

    private companion object {
        /** Fixed, user-surface TTS clips; each [Wording] carries its authored default text. */
        val FREE_CLIPS: List<Wording>
    }
}
