package dev.landarex.core.voice

import dev.landarex.core.safety.WindowRequest
import dev.landarex.core.safety.WindowSet

/**
 * A command trusted on a heard score alone should not take a privileged step the user was not
 * asked to confirm.
 *
 * Only a grammar reading can run unasked at all: one that does not ask first, was heard the
 * grammar's way, and is clearly ahead of the next reading.
 *
 * [ParsedCommand] reports what its winning grammar resolved ([ParsedCommand.askFirst]);
 * a reading that asks first gets no score here. This object then confines unasked execution to
 * the commands listed in [runsUnasked].
 *
 * Stateless and total. The thresholds are literals, not knobs: a policy you can configure is a
 * policy you can weaken.
 */
internal object TrustPolicy {

    /**
     * The grammar score a reading may be trusted with, or null when it asks first, was not heard
     * the grammar's way, or is not at least [CLOSE_SECOND] ahead of its rival.
     */
    fun grammarScore(matched: ParsedCommand): Double? =
        if (matched.askFirst || !matched.wayHeard || matched.score - matched.rival < CLOSE_SECOND) null
        else matched.score

    /**
     * The [VoiceCommand]s that may run on a grammar reading alone. Anything else keeps
     * [default], so it can only be as permissive as the caller already is.
     */
    fun runsUnasked(plan: CommandPlan.Executable, grammarScore: Double?, default: Boolean): Boolean {
        // A null score never runs unasked, nor does one below AT_LEAST, whatever default says. A
        // reading of 0.80 against a rival of 0.70 leads by only 0.10, so grammarScore already
        // returned null for it.
        if (grammarScore == null || grammarScore < AT_LEAST) return false
        // This when covers every VoiceCommand plus null without an else, so a new command will not
        // compile until it is placed in a branch here.
        return when (VoiceCommandToggles.commandOf(plan.intent)) {
            // Comfort settings, recoverable in a tap.
            VoiceCommand.CLIMATE, VoiceCommand.SEAT_HEAT, VoiceCommand.SEAT_VENT,
            VoiceCommand.COMPRESSOR, VoiceCommand.VENTILATION, VoiceCommand.DUO -> true
            // One window or a pair may run unasked. The whole bank, or no named set, keeps the ask.
            VoiceCommand.WINDOWS ->
                when (plan.windows?.set) {
                    // These sets stay unasked because each names one window or a pair.
                    WindowSet.FRONT, WindowSet.REAR,
                    WindowSet.DRIVER, WindowSet.PASSENGER -> true
                    // A plan with no window request or no set falls here and never inherits
                    // default.
                    WindowSet.ALL, null -> false
                }
            // These keep the caller's answer.
            VoiceCommand.SUNROOF, VoiceCommand.SUNSHADE,
            VoiceCommand.MIRRORS, VoiceCommand.LOCK, VoiceCommand.TRUNK -> default
            // An intent that maps to no VoiceCommand never runs unasked, even when default is
            // true.
            null -> false
        }
    }

    /** The lowest grammar score that may run a command unasked. */
    const val AT_LEAST: Double = 0.75

    /** How far a grammar reading must lead its rival to be trusted. */
    const val CLOSE_SECOND: Double = 0.12
}
