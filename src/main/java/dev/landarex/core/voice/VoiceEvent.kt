package dev.landarex.core.voice

import dev.landarex.core.ai.ActionOutcome
import dev.landarex.core.ai.AssistantResult
import dev.landarex.core.ai.HeardLine
import dev.landarex.core.hearing.ArmenianHearing
import dev.landarex.core.safety.WindowRunResult
import dev.landarex.core.safety.WriteReport

/**
 * Everything that happens in a voice exchange.
 */
public sealed interface VoiceEvent {
    /** The earcon has finished playing. */
    public data object EarconDone : VoiceEvent

    /** Speech output has finished. */
    public data object SpeechDone : VoiceEvent

    /** The microphone was silenced. */
    public data class MicSilenced(val capture: VoiceCaptureNote? = null) : VoiceEvent

    /** No microphone is available. */
    public data object NoMicrophone : VoiceEvent

    /** Nothing was heard. */
    public data class Silence(val capture: VoiceCaptureNote? = null) : VoiceEvent

    /** A transcript was obtained. */
    public data class Heard(val transcript: String, val capture: VoiceCaptureNote? = null, val local: ArmenianHearing? = null) :
        VoiceEvent

    /**
     * An action finished; the event carries only its outcome.
     */
    public data class ActionDone(val outcome: ActionOutcome) : VoiceEvent

    /**
     * The assistant produced a result.
     */
    public data class Assisted(val result: AssistantResult) : VoiceEvent

    /**
     * Equality covers all four fields. windows and speed default to null, so callers may leave
     * them out.
     */
    public data class Executed(
        val blocked: VoiceGateVerdict?,
        val reports: List<WriteReport>,
        val windows: WindowRunResult? = null,
        val speed: VoiceSpeedNote? = null,
    ) : VoiceEvent

    /**
     * Only whether the launch succeeded is kept.
     */
    public data class AppLaunched(val ok: Boolean) : VoiceEvent

    /** We spoke; `note` describes the utterance. */
    public data class Spoke(val note: UtteranceNote) : VoiceEvent

    /** Lines heard in reply. */
    public data class ReplyHeard(val lines: List<HeardLine>?) : VoiceEvent
}
