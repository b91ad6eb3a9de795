package dev.landarex.core.voice

import dev.landarex.core.car.WriteOutcome
import dev.landarex.core.safety.GateSubject
import dev.landarex.core.safety.WindowRunResult
import dev.landarex.core.safety.WriteRefusal
import dev.landarex.core.safety.WriteReport
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * The text a finished or refused voice action is spoken as ([dev.landarex.core.text.Say]).
 */
object VoiceExecution {

    /**
     * A speed refusal, phrased by the subject it stopped: a distinct line when the speed could not
     * be read, as opposed to driving too fast.
     */
    private fun speedRefusal(
        refused: WriteReport.Refused,
    ): Say {
        // Only side windows and the sunroof get their own lines; any other subject, null included,
        // gets the generic moving or speed-unknown line.
        val subject = VoiceGate.subjectOf(refused.action, refused.value)
        val unknown = refused.reason == WriteRefusal.SPEED_UNKNOWN
        val verdict = when (subject) {
            GateSubject.OPEN_SIDE_WINDOW -> if (unknown) VoiceGateVerdict.BLOCKED_WINDOW_SPEED_UNKNOWN
            else VoiceGateVerdict.BLOCKED_WINDOW_TOO_FAST

            GateSubject.OPEN_SUNROOF -> if (unknown) VoiceGateVerdict.BLOCKED_SUNROOF_SPEED_UNKNOWN
            else VoiceGateVerdict.BLOCKED_SUNROOF_TOO_FAST

            else -> if (unknown) VoiceGateVerdict.BLOCKED_SPEED_UNKNOWN else VoiceGateVerdict.BLOCKED_MOVING
        }
        // Every verdict chosen above is a blocked one, and refusal returns null only for ALLOWED,
        // so this check never fails.
        return checkNotNull(refusal(verdict))
    }

    /**
     * The spoken line for a windows command that fell back to another setting, named precisely:
     * 4 is half, 5 is vent, anything else is open.
     */
    fun fallbackWording(value: Int): Wording = when (value) {
        5 -> Wording.VOICE_WINDOWS_FALLBACK_VENT
        4 -> Wording.VOICE_WINDOWS_FALLBACK_HALF
        else -> Wording.VOICE_WINDOWS_FALLBACK_OPEN
    }

    /**
     * Speak what the car did: an empty run counts as failed, then the first refusal, then a
     * permanent denial, then a transient failure; anything else is done.
     */
    fun resultSay(reports: List<WriteReport>): Say = when {
        // With nothing reported, success cannot be claimed, so an empty run is spoken as a failure
        // rather than done.
        reports.isEmpty() -> say(Wording.VOICE_RESULT_FAILED)

        // A refusal anywhere in the list wins over every dispatch outcome, and only the first in
        // list order is spoken. E.g. [Dispatched(TRANSIENT), Refused(NOT_LICENSED)] speaks the
        // licence refusal.
        reports.any { it is WriteReport.Refused } -> policyRefusal(reports.first { it is WriteReport.Refused } as WriteReport.Refused)

        // A permanent denial is tested before a transient failure, so a run holding both speaks
        // the car-refused line.
        reports.filterIsInstance<WriteReport.Dispatched>().map { it.outcome }
            .any { it == WriteOutcome.PERMANENTLY_DENIED } -> say(Wording.VOICE_CAR_REFUSED)

        reports.filterIsInstance<WriteReport.Dispatched>().map { it.outcome }
            .any { it == WriteOutcome.TRANSIENT } -> say(Wording.VOICE_RESULT_FAILED)

        else -> say(Wording.VOICE_RESULT_DONE)
    }

    /**
     * A refusal from the write policy, phrased by its reason.
     */
    fun policyRefusal(refused: WriteReport.Refused): Say = when (refused.reason) {
        // The when is exhaustive over WriteRefusal, so a new reason does not compile until it is
        // given a line here.
        WriteRefusal.BLOCKED_AT_SPEED, WriteRefusal.SPEED_UNKNOWN -> speedRefusal(refused)
        WriteRefusal.NOT_IN_ALLOWLIST -> say(Wording.VOICE_REFUSE_NOT_ALLOWED)
        WriteRefusal.VALUE_OUT_OF_RANGE -> say(Wording.VOICE_REFUSE_VALUE_OUT_OF_RANGE)
        WriteRefusal.NEEDS_CONFIRMATION -> say(Wording.VOICE_REFUSE_NEEDS_CONFIRMATION)
        WriteRefusal.HELPER_UNREACHABLE -> say(Wording.VOICE_REFUSE_HELPER_UNREACHABLE)
        WriteRefusal.NOT_LICENSED -> say(Wording.VOICE_REFUSE_NOT_LICENSED)
        WriteRefusal.CAR_REJECTED -> say(Wording.VOICE_CAR_REFUSED)
        // A write whose read-back did not match is spoken as a plain failure, not as a refusal.
        WriteRefusal.READ_BACK_DISAGREED -> say(Wording.VOICE_RESULT_FAILED)
        WriteRefusal.NOT_CONFIRMED_ON_THIS_CAR -> say(Wording.VOICE_REFUSE_NOT_SUPPORTED)
        WriteRefusal.NOT_AVAILABLE_NOW -> say(Wording.VOICE_REFUSE_DUAL_UNAVAILABLE)
        WriteRefusal.NOT_PROVEN_ON_THIS_FIRMWARE -> say(Wording.VOICE_REFUSE_MIRRORS_NOT_VERIFIED)
    }

    /** A window run: a window that did not move is said first; a fallback is named unless something was refused. */
    fun windowsSay(result: WindowRunResult): Say = when {
        result.anyNotMoved -> say(Wording.VOICE_RESULT_WINDOWS_NOT_MOVED)
        // A window that did not move outranks the fallback. The fallback is named only when
        // nothing was refused; otherwise resultSay speaks the refusal.
        result.fallback != null && result.reports.none { it is WriteReport.Refused } ->
            say(fallbackWording(checkNotNull(result.fallback)))
        else -> resultSay(result.reports)
    }

    /**
     * Null only for ALLOWED: nothing is spoken when the gate lets the action through.
     */
    fun refusal(verdict: VoiceGateVerdict): Say? = when (verdict) {
        VoiceGateVerdict.ALLOWED -> null
        VoiceGateVerdict.BLOCKED_UNLOCK -> say(Wording.VOICE_REFUSE_UNLOCK)

        VoiceGateVerdict.BLOCKED_SPEED_UNKNOWN -> say(Wording.VOICE_REFUSE_SPEED_UNKNOWN)
        VoiceGateVerdict.BLOCKED_MOVING -> say(Wording.VOICE_REFUSE_MOVING)

        VoiceGateVerdict.BLOCKED_NOT_PARK -> say(Wording.VOICE_REFUSE_NOT_IN_PARK)
        VoiceGateVerdict.BLOCKED_GEAR_UNKNOWN -> say(Wording.VOICE_REFUSE_GEAR_UNKNOWN)

        VoiceGateVerdict.BLOCKED_WINDOW_SPEED_UNKNOWN -> say(Wording.VOICE_REFUSE_WINDOW_SPEED_UNKNOWN)
        VoiceGateVerdict.BLOCKED_SUNROOF_SPEED_UNKNOWN -> say(Wording.VOICE_REFUSE_SUNROOF_SPEED_UNKNOWN)

        // The limits spoken here are literals, so a change to the speed gate's thresholds does not
        // reach these lines.
        VoiceGateVerdict.BLOCKED_WINDOW_TOO_FAST -> say(
            Wording.VOICE_REFUSE_WINDOW_TOO_FAST,
            Say.Amount(120.0, Measure.KMH),
        )

        VoiceGateVerdict.BLOCKED_SUNROOF_TOO_FAST -> say(
            Wording.VOICE_REFUSE_SUNROOF_TOO_FAST,
            Say.Amount(80.0, Measure.KMH),
        )

        VoiceGateVerdict.BLOCKED_SUNSHADE_SPEED_UNKNOWN -> say(Wording.VOICE_REFUSE_SUNSHADE_SPEED_UNKNOWN)

        VoiceGateVerdict.BLOCKED_SUNSHADE_TOO_FAST -> say(
            Wording.VOICE_REFUSE_SUNSHADE_TOO_FAST,
            Say.Amount(80.0, Measure.KMH),
        )
    }
}
