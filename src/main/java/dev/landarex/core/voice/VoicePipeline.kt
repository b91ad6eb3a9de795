package dev.landarex.core.voice

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * The voice-command decision chain.
 *
 * Pure: a transcript or a parsed command, a snapshot and confidence thresholds in, a [VoicePlan]
 * out. Gates applied in order: blank or unmatched speech, low confidence, the per-command
 * toggles, then the intent's voice class (read, comfort, never, not yet), with the roof
 * presence check in front of every comfort plan.
 */
object VoicePipeline {

    fun interpret(
        rawTranscript: String,
        snapshot: VehicleSnapshot?,
        derived: DerivedFigures = DerivedFigures(),
        thresholds: ConfidenceThresholds = ConfidenceThresholds.DEFAULT,
        enabled: Set<VoiceCommand> = VoiceCommand.entries.toSet(),
    ): VoicePlan {
        // Whitespace-only transcripts count as no speech and never reach the grammar.
        if (rawTranscript.isBlank()) {
            return VoicePlan.Fail(VoiceFailureKind.NO_SPEECH, say(Wording.VOICE_FAIL_NO_SPEECH))
        }
        val command = VoiceGrammar.match(rawTranscript)
            ?: return VoicePlan.Fail(VoiceFailureKind.NO_MATCH, say(Wording.VOICE_FAIL_NO_MATCH))

        val band = Confidence.band(command.score, thresholds)
        if (band == ConfidenceBand.LOW) {
            // Low confidence is treated the same as no match.
            return VoicePlan.Fail(VoiceFailureKind.NO_MATCH, say(Wording.VOICE_FAIL_NO_MATCH))
        }

        // A switched-off command is refused here only when awaitsCar is false for its intent.
        // Otherwise it continues to its voice class, so it gets the same refusal or plan as when
        // enabled.
        if (!VoiceCommandToggles.allows(command.intent, enabled) &&
            !VoiceCommandToggles.awaitsCar(command.intent)
        ) {
            return VoicePlan.Refuse(VoiceRefusalKind.COMMAND_OFF, say(Wording.VOICE_REFUSE_COMMAND_OFF))
        }

        return when (command.intent.voiceClass) {
            VoiceClass.READ -> {
                // The answer is computed before any confirmation, so ConfirmRead carries the
                // finished words together with the prompt.
                val answer = VoiceAnswers.answer(command.intent, snapshot, derived)
                if (Confidence.needsExtraConfirmation(VoiceClass.READ, band)) {
                    VoicePlan.ConfirmRead(answer = answer, prompt = say(Wording.VOICE_CONFIRM_HEARD))
                } else {
                    VoicePlan.Answer(answer)
                }
            }
            VoiceClass.COMFORT -> {
                // Presence is checked before planning, so an unfitted or unknown roof part is
                // refused before any number is asked for.
                roofPresenceRefusal(command.intent, snapshot)
                    ?: comfort(command, snapshot, band)
            }
            VoiceClass.NEVER -> VoicePlan.Refuse(VoiceRefusalKind.NEVER, refusalOf(command.intent))
            VoiceClass.NOT_YET -> VoicePlan.Refuse(VoiceRefusalKind.NOT_YET, refusalOf(command.intent))
        }
    }

    /** Continue a plan interpret() parked on AskNumber, once a number was heard. */
    fun withNumber(
        command: ParsedCommand,
        value: Int,
        band: ConfidenceBand,
        snapshot: VehicleSnapshot?,
    ): VoicePlan = comfort(command.copy(number = NumberSlot(value)), snapshot, band)

    /**
     * Plans an already parsed, proposed command instead of a transcript. The same gates as
     * [interpret] apply, with two differences:
     *
     *  - A READ proposal is refused as not supported; there is no action to propose.
     *  - The plan is made at medium confidence, so a readback-then-act plan asks first.
     */
    fun planProposal(
        command: ParsedCommand,
        snapshot: VehicleSnapshot?,
        enabled: Set<VoiceCommand> = VoiceCommand.entries.toSet(),
    ): VoicePlan {
        // This is the same toggle gate as interpret; no blank, match or confidence checks apply to
        // a proposal.
        if (!VoiceCommandToggles.allows(command.intent, enabled) &&
            !VoiceCommandToggles.awaitsCar(command.intent)
        ) {
            return VoicePlan.Refuse(VoiceRefusalKind.COMMAND_OFF, say(Wording.VOICE_REFUSE_COMMAND_OFF))
        }
        return when (command.intent.voiceClass) {
            VoiceClass.READ ->
                VoicePlan.Refuse(VoiceRefusalKind.NOT_SUPPORTED, say(Wording.VOICE_REFUSE_NOT_SUPPORTED))
            VoiceClass.COMFORT ->
                roofPresenceRefusal(command.intent, snapshot) ?: comfort(command, snapshot, ConfidenceBand.MEDIUM)
            VoiceClass.NEVER -> VoicePlan.Refuse(VoiceRefusalKind.NEVER, refusalOf(command.intent))
            VoiceClass.NOT_YET -> VoicePlan.Refuse(VoiceRefusalKind.NOT_YET, refusalOf(command.intent))
        }
    }

    /** The spoken reason for refusing an intent; a generic "not supported" for any other. */
    fun refusalOf(intent: VoiceIntent): Say = when (intent) {
        VoiceIntent.REFUSE_UNLOCK -> say(Wording.VOICE_REFUSE_UNLOCK)
        VoiceIntent.REFUSE_DRIVE_MODE -> say(Wording.VOICE_REFUSE_DRIVE_MODE)
        VoiceIntent.REFUSE_CHARGING -> say(Wording.VOICE_REFUSE_NOT_YET_CHARGING)
        VoiceIntent.REFUSE_CHARGE_LIMIT -> say(Wording.VOICE_REFUSE_NOT_YET_CHARGE_LIMIT)
        VoiceIntent.REFUSE_WHEEL_HEAT -> say(Wording.VOICE_REFUSE_NOT_YET_WHEEL_HEAT)
        else -> say(Wording.VOICE_REFUSE_NOT_SUPPORTED)
    }

    /**
     * Refuses a sunroof or sunshade command when that part is not fitted or its presence is
     * unknown. Null when the command may go on, or when it is not a roof command.
     */
    fun roofPresenceRefusal(intent: VoiceIntent, snapshot: VehicleSnapshot?): VoicePlan? = when (intent) {
        in SUNROOF_INTENTS -> presenceRefusal(
            SunroofPresence.INSTANCE.sunroof(snapshot),
            Wording.VOICE_REFUSE_NO_SUNROOF,
        )
        in SUNSHADE_INTENTS -> presenceRefusal(
            SunroofPresence.INSTANCE.sunshade(snapshot),
            Wording.VOICE_REFUSE_NO_SUNSHADE,
        )
        else -> null
    }

    private fun presenceRefusal(fitment: Fitment, absent: Wording): VoicePlan? = when (fitment) {
        Fitment.FITTED -> null
        Fitment.NOT_FITTED -> VoicePlan.Refuse(VoiceRefusalKind.PRESENCE_ABSENT, say(absent))
        // Unknown fitment refuses rather than letting the command through, with one wording shared
        // by sunroof and sunshade.
        Fitment.UNKNOWN -> VoicePlan.Refuse(VoiceRefusalKind.PRESENCE_UNKNOWN, say(Wording.VOICE_REFUSE_ROOF_PRESENCE_UNKNOWN))
    }

    private fun comfort(command: ParsedCommand, snapshot: VehicleSnapshot?, band: ConfidenceBand): VoicePlan {
        // Every branch returns. AskNumber keeps the band so withNumber resumes at the confidence
        // the command was heard with.
        when (val plan = VoiceCommandMap.plan(command, snapshot)) {
            is CommandPlan.OutOfRange -> return VoicePlan.Refuse(VoiceRefusalKind.OUT_OF_RANGE, plan.say)
            is CommandPlan.NeedsNumber -> return VoicePlan.AskNumber(command = command, band = band, say = plan.say)
            is CommandPlan.Unavailable -> return VoicePlan.Refuse(VoiceRefusalKind.UNAVAILABLE, plan.say)
            is CommandPlan.Executable -> {
                // Medium confidence, or the user's own opt-up to asking: a plan that would read
                // back and act asks first instead.
                val executable = if ((band == ConfidenceBand.MEDIUM || command.askFirst) &&
                    plan.confirm == ConfirmationKind.READBACK_THEN_ACT
                ) {
                    // Only READBACK_THEN_ACT is raised to asking first; any other confirmation
                    // kind passes unchanged, even at medium confidence or with askFirst.
                    plan.copy(confirm = ConfirmationKind.ASK_FIRST)
                } else {
                    plan
                }
                // An executable plan is still returned as Confirm, waiting for confirmation rather
                // than acting.
                return VoicePlan.Confirm(PendingAction(executable))
            }
        }
    }

    /**
     * The two sets share no intent, so checking sunroof before sunshade does not change which
     * refusal is chosen.
     */
    private val SUNROOF_INTENTS = setOf(VoiceIntent.SUNROOF_OPEN, VoiceIntent.SUNROOF_CLOSE)
    private val SUNSHADE_INTENTS =
        setOf(VoiceIntent.SUNSHADE_OPEN, VoiceIntent.SUNSHADE_CLOSE, VoiceIntent.SUNSHADE_STOP)
}
