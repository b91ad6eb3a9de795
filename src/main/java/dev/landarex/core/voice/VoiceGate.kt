package dev.landarex.core.voice

import dev.landarex.core.safety.BlockReason
import dev.landarex.core.safety.CommandFamily
import dev.landarex.core.safety.CommandOrigin
import dev.landarex.core.safety.GateSubject
import dev.landarex.core.safety.GateVerdict
import dev.landarex.core.safety.SpeedGate
import dev.landarex.core.safety.WindowRequest
import dev.landarex.core.safety.WriteTable

/**
 * The voice gate: the shared [SpeedGate] rules for body moves, the gear rule for the held-to-PARK
 * moves, plus one voice-only rule ([VoiceGateVerdict.BLOCKED_UNLOCK]).
 */
object VoiceGate {

    /**
     * The gear code checkParked compares against; any other non-null gear blocks as not in park.
     */
    const val GEAR_PARK: Int = 1

    /**
     * Whether a window request may go ahead on voice, i.e. the speed gate does not ask for a
     * confirmation ([SpeedGate.needsConfirmation]).
     */
    fun spokenConfirmation(
        request: WindowRequest,
    ): Boolean = !SpeedGate.needsConfirmation(
        request.subject,
        CommandOrigin.AUTONOMOUS,
    )

    /**
     * The same question for an allowlist [WriteTable] action: an unknown action answers false, the
     * tailgate always true.
     */
    fun spokenConfirmation(
        action: String,
        value: Int,
    ): Boolean {
        val subject = subjectOf(action, value) ?: return false
        if (subject == GateSubject.OPEN_TAILGATE)
            return true

        return !SpeedGate.needsConfirmation(
            subject,
            CommandOrigin.AUTONOMOUS,
        )
    }

    /** Held-to-PARK body moves: gear-gated. */
    private fun heldToPark(
        subject: GateSubject,
    ): Boolean = when (subject) {
        GateSubject.OPEN_FRONT_TRUNK, GateSubject.OPEN_TAILGATE, GateSubject.FOLD_MIRRORS -> true
        else -> false
    }

    /**
     * The pre-listen decision. Window and sunroof moves go through the shared speed gate, the
     * sunshade through its own; [gear] applies only to the held-to-PARK moves.
     */
    fun check(
        action: String,
        value: Int,
        speedKmh: Double?,
        gear: Int?,
    ): VoiceGateVerdict {
        // An action with no gate subject is not gated at all and goes ahead.
        val subject = subjectOf(action, value) ?: return VoiceGateVerdict.ALLOWED

        // Unlocking is never done by voice
        if (subject == GateSubject.UNLOCK_DOORS)
            // Tested first, so unlock is refused whatever the speed or gear.
            return VoiceGateVerdict.BLOCKED_UNLOCK

        // Windows and the sunroof are judged on speed alone; the gear is never read for them.
        if (subject == GateSubject.OPEN_SIDE_WINDOW || subject == GateSubject.OPEN_SUNROOF)
            return touchGate(
                subject,
                speedKmh,
            )

        // The value is passed on because the sunshade gate lets value 2 through at any speed.
        if (subject == GateSubject.OPEN_SUNSHADE)
            return sunshadeGate(
                value,
                speedKmh,
            )

        return if (heldToPark(subject))
            checkParked(
                speedKmh,
                gear,
            )
        else
            VoiceGateVerdict.ALLOWED
    }

    /** The parked rule for the held-to-PARK moves: unknown speed blocks, moving blocks, gear decides. */
    fun checkParked(
        speedKmh: Double?,
        gear: Int?,
    ): VoiceGateVerdict {
        // An unverifiable speed blocks (fail closed); only a verified zero passes
        if (speedKmh == null || speedKmh.isNaN())
            // NaN has to be caught here: every comparison with NaN is false, so it would slip past
            // the > 0.0 test below.
            return VoiceGateVerdict.BLOCKED_SPEED_UNKNOWN

        if (speedKmh > 0.0)
            return VoiceGateVerdict.BLOCKED_MOVING

        // Speed is tested before gear, so a moving car is refused as moving even when the gear is
        // also unknown.
        if (gear == null)
            return VoiceGateVerdict.BLOCKED_GEAR_UNKNOWN

        if (gear != GEAR_PARK)
            return VoiceGateVerdict.BLOCKED_NOT_PARK

        return VoiceGateVerdict.ALLOWED
    }

    /**
     * The pre-listen decision for a spoken window/roof move: the shared speed gate for its subject.
     */
    fun checkWindows(
        request: WindowRequest,
        speedKmh: Double?,
    ): VoiceGateVerdict = touchGate(
        request.subject,
        speedKmh,
    )

    /**
     * The command families the voice gate covers.
     */
    fun gatedFamilies(): Set<CommandFamily> = setOf(
        CommandFamily.WINDOW_COMMAND,
        CommandFamily.WINDOW_POSITION,
        CommandFamily.SUNROOF,
        CommandFamily.SUNSHADE,
        CommandFamily.FRONT_TRUNK,
        CommandFamily.TAILGATE,
        CommandFamily.MIRRORS,
    )

    /**
     * Whether any of [writes] is a held-to-PARK move, so the gear has to be known.
     */
    fun needsGear(
        writes: List<VoiceWrite>,
    ): Boolean = writes.any {
        // True as soon as one write is held-to-PARK; an empty list answers false.
        val subject = subjectOf(it.action, it.value)
        subject != null && heldToPark(subject)
    }

    /**
     * The gate subject of an allowlist action, or null when the action is unknown or has none.
     */
    fun subjectOf(
        action: String,
        value: Int,
    ): GateSubject? {
        // Lookup is by exact action key; the subject then depends on the value as well as the
        // entry's family.
        val entry = WriteTable.BY_ACTION[action] ?: return null
        return SpeedGate.subjectOf(
            entry.family,
            value,
        )
    }

    /**
     * The sunshade's speed gate: value 2 always passes; any other move is judged as a sunroof
     * opening, with its own spoken lines.
     */
    fun sunshadeGate(
        value: Int,
        speedKmh: Double?,
    ): VoiceGateVerdict {
        // Value 2 passes before the speed is looked at, even when the speed is null.
        if (value == 2)
            return VoiceGateVerdict.ALLOWED

        val gate = SpeedGate.evaluate(
            GateSubject.OPEN_SUNROOF,
            speedKmh,
            origin = CommandOrigin.AUTONOMOUS,
            userConfirmed = true,
        )
        if (gate !is GateVerdict.Blocked)
            return VoiceGateVerdict.ALLOWED

        // Exhaustive over BlockReason: a new reason must be mapped here and in touchGate before
        // this compiles. NEEDS_CONFIRMATION is spoken as the speed-unknown line.
        return when (gate.reason) {
            BlockReason.TOO_FAST -> VoiceGateVerdict.BLOCKED_SUNSHADE_TOO_FAST
            BlockReason.SPEED_UNKNOWN, BlockReason.NEEDS_CONFIRMATION -> VoiceGateVerdict.BLOCKED_SUNSHADE_SPEED_UNKNOWN
        }
    }

    /**
     * A window/roof move against the shared speed gate.
     */
    fun touchGate(
        subject: GateSubject,
        speedKmh: Double?,
    ): VoiceGateVerdict {
        val gate = SpeedGate.evaluate(
            subject,
            speedKmh,
            origin = CommandOrigin.AUTONOMOUS,
            userConfirmed = true,
        )
        if (gate !is GateVerdict.Blocked)
            return VoiceGateVerdict.ALLOWED

        // Only the sunroof gets sunroof lines; every other subject, not just side windows, gets
        // the window lines.
        val isSunroof = subject == GateSubject.OPEN_SUNROOF
        val blocked = gate.reason
        return when (blocked) {
            BlockReason.TOO_FAST -> if (isSunroof) VoiceGateVerdict.BLOCKED_SUNROOF_TOO_FAST else VoiceGateVerdict.BLOCKED_WINDOW_TOO_FAST
            BlockReason.SPEED_UNKNOWN, BlockReason.NEEDS_CONFIRMATION -> if (isSunroof) VoiceGateVerdict.BLOCKED_SUNROOF_SPEED_UNKNOWN else VoiceGateVerdict.BLOCKED_WINDOW_SPEED_UNKNOWN
        }
    }
}
