package dev.landarex.core.voice

import dev.landarex.core.safety.WindowRequest
import dev.landarex.core.text.Say

/**
 * What one utterance resolves to: a change ready to be confirmed and applied,
 * or the reason it cannot be made.
 */
sealed interface CommandPlan {

    /**
     * A change the utterance clearly asked for, fully resolved.
     */
    data class Executable(
        val intent: VoiceIntent,

        /**
         * The changes to apply, in order.
         */
        val writes: List<VoiceWrite>,

        /**
         * What is read back to the user before asking.
         */
        val readback: Say,

        /** How the change is to be confirmed. */
        val confirm: ConfirmationKind,

        /** The question asked while waiting for confirmation (e.g. "Сделать?"). */
        val prompt: Say,

        /**
         * The window request this plan carries, or null for plans that open
         * no window.
         */
        val windows: WindowRequest? = null,
    ) : CommandPlan

    /**
     * The user asked for a change but did not say the value.
     */
    data class NeedsNumber(val say: Say) : CommandPlan

    /**
     * The spoken number is outside the allowed range.
     */
    data class OutOfRange(val say: Say) : CommandPlan

    /** The group cannot or may not be written. */
    data class Unavailable(val say: Say) : CommandPlan
}
