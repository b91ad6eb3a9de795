package dev.landarex.core.voice

import dev.landarex.core.ai.ResolvedAction
import dev.landarex.core.text.Say

/**
 * One step of the voice session. They carry no Android type, only plain data
 * and the already-composed [Say].
 */
sealed interface VoiceStep {
    /** Speak [say] aloud. [expectsReply] tells whether a reply is expected. */
    data class Speak(
        val say: Say,
        val expectsReply: Boolean,
        /** Free text rather than authored wording. */
        val free: Boolean = false,
        /** An optional second [Say]; null when absent. */
        val clips: Say? = null,
        /** The language of this utterance, or null when none is given. */
        val language: SpeechLanguage? = null,
    ) : VoiceStep

    /** Listen for the given [turn]. */
    data class Listen(val turn: ListenTurn) : VoiceStep

    /** Wait to hear a reply. */
    data object HearReply : VoiceStep

    /** Execute [plan]. */
    data class Execute(val plan: CommandPlan.Executable) : VoiceStep

    /** The turn is over. */
    data object Finish : VoiceStep

    /** Perform a resolved [action]. */
    data class PerformAction(val action: ResolvedAction) : VoiceStep

    /** Play the earcon. */
    data object Earcon : VoiceStep

    /**
     * Assist with [transcript], optionally carrying a parsed [hint], its
     * confidence [band] and the intents already [declined].
     */
    data class Assist(
        val transcript: String,
        val hint: ParsedCommand?,
        val band: ConfidenceBand?,
        val declined: Set<VoiceIntent> = emptySet(),
    ) : VoiceStep

    /** Launch [packageName]. [label] is its name for speech. */
    data class LaunchApp(val packageName: String, val label: String) : VoiceStep
}
