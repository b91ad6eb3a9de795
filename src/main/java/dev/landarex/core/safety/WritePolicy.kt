/*
 * Decides whether a named write may go out by checking, in order, that the action is in the table,
 * that a banned device namespace has a non-blank carve-out justification, and that the value fits
 * the entry's domain. Only after these checks is a gate subject built and handed to SpeedGate
 * together with the speed, origin and unlocking flag. Blocked verdicts are mapped to refusal
 * reasons and wording. Every refusal echoes back the action and value it was asked about.
 */
package dev.landarex.core.safety

import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

object WritePolicy {

    /**
     * Top of the percent scale: FULL_OPENING minus a position gives its mirrored reading, e.g. 30
     * mirrors to 70.
     */
    private const val FULL_OPENING = 100

    private val CommandFamily.isWindow: Boolean get() = this == CommandFamily.WINDOW_POSITION || this == CommandFamily.WINDOW_COMMAND

    fun decide(
        action: String,
        value: Int,
        speedKmh: Double?,
        origin: CommandOrigin = CommandOrigin.USER,
        unlocking: Boolean = false,
        table: Map<String, WriteEntry> = WriteTable.BY_ACTION,
        windowPercent: Int? = null,
    ): WriteDecision {
        // Unknown actions are refused first, so no later check ever sees them.
        val entry = table[action] ?: return WriteDecision.Refused(
            WriteRefusal.NOT_IN_ALLOWLIST,
            say(Wording.WRITE_REFUSED_NOT_IN_ALLOWLIST, verbatim(action)),
            action,
            value,
        )
        // A banned device reuses the NOT_IN_ALLOWLIST reason; a null or blank justification counts
        // as none.
        if (NamespacePolicy.isBanned(entry.device) && entry.carveOutJustification.isNullOrBlank()) {
            return WriteDecision.Refused(
                WriteRefusal.NOT_IN_ALLOWLIST,
                say(Wording.WRITE_REFUSED_BANNED_NAMESPACE, verbatim("${entry.device}")),
                action,
                value,
            )
        }
        // The refusal quotes the domain's own description so the accepted range is shown next to
        // the rejected value.
        if (!entry.domain.accepts(value)) {
            return WriteDecision.Refused(
                WriteRefusal.VALUE_OUT_OF_RANGE,
                say(
                    Wording.WRITE_REFUSED_OUT_OF_RANGE,
                    verbatim("$value"),
                    verbatim(entry.domain.describe()),
                    verbatim(action),
                ),
                action,
                value,
            )
        }
        // The range check runs first, so the gate only judges values the domain accepts;
        // windowPercent may reshape what is judged.
        val subject = subjectFor(entry, value, windowPercent)
        return when (val verdict = SpeedGate.evaluate(subject, speedKmh, origin, unlocking)) {
            GateVerdict.Allowed -> WriteDecision.Approved(ApprovedWrite(entry, value, subject))
            is GateVerdict.Blocked -> refusal(verdict, action, value)
        }
    }

     /**
      * Each BlockReason maps to both a refusal reason and its wording, and these exhaustive whens
      * must be extended together when a reason is added.
      */
     fun refusal(verdict: GateVerdict.Blocked, action: String, value: Int): WriteDecision.Refused {
        val reason = when (verdict.reason) {
            BlockReason.SPEED_UNKNOWN -> WriteRefusal.SPEED_UNKNOWN
            BlockReason.TOO_FAST -> WriteRefusal.BLOCKED_AT_SPEED
            BlockReason.NEEDS_CONFIRMATION -> WriteRefusal.NEEDS_CONFIRMATION
        }
        val detail = when (verdict.reason) {
            BlockReason.SPEED_UNKNOWN -> say(Wording.WRITE_REFUSED_SPEED_UNKNOWN, verbatim(action))
            BlockReason.TOO_FAST -> say(
                Wording.WRITE_REFUSED_TOO_FAST,
                verbatim(action),
                verdict.limitKmh?.let { v -> Say.Amount(v.toDouble(), Measure.KMH) } ?: say(Wording.NOT_KNOWN),
                verdict.speedKmh?.let { v -> Say.Amount(v.toDouble(), Measure.KMH) } ?: say(Wording.NOT_KNOWN),
            )
            BlockReason.NEEDS_CONFIRMATION -> say(Wording.WRITE_REFUSED_NEEDS_CONFIRMATION, verbatim(action))
        }
        return WriteDecision.Refused(reason, detail, action, value)
    }

    // For window writes with a known position, the gate judges the position rather than the raw command.
    fun subjectFor(entry: WriteEntry, value: Int, windowPercent: Int?): GateSubject {
        val base = SpeedGate.subjectOf(entry.family, value)
        // With no known position, or for a non-window family, the command alone is judged.
        if (windowPercent == null || !entry.family.isWindow) return base
        val positionSubject = SpeedGate.subjectOf(CommandFamily.WINDOW_POSITION, windowPercent)
        // If the current position does not read as close-or-stop, that position subject is used
        // whatever the command asks.
        if (positionSubject != GateSubject.CLOSE_OR_STOP) return positionSubject
        // The position reads as close-or-stop, which is kept only for a position write aimed at
        // the current percent or its mirror; e.g. at 30, a value of 30 or 70 keeps it, while 50
        // falls back to base.
        val closingViaPosition =
            entry.family == CommandFamily.WINDOW_POSITION &&
                (value == windowPercent || value == FULL_OPENING - windowPercent)
        return if (closingViaPosition) positionSubject else base
    }
}
