package dev.landarex.core.voice

import dev.landarex.core.ai.AssistantResult
import dev.landarex.core.ai.HeardLine
import dev.landarex.core.ai.PremiumAsks
import dev.landarex.core.ai.ReplyReading
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

/**
 * One voice session as a conversation: what was heard, the plan [VoicePipeline] made of it, the
 * confirmation turn ([ConfirmationMachine]), the car's answer and the line spoken about it.
 *
 * It holds no Android type and does no I/O: the caller performs each [VoiceStep] it hands out and
 * feeds back the [VoiceEvent] that came of it, until [VoiceStep.Finish]. Every finished turn is
 * kept as a [VoiceSessionRecord] for the decision journal.
 */
class VoiceDialogue(
    /** When the session started, in whole seconds. */
    private val at: Long,
    private val press: VoicePress,
    /** Whether the on-device grammar acts on a transcript, rather than the assistant. */
    private val actsOn: (String) -> Boolean,
    /** Opens an installed app; launches go out as [VoiceStep.LaunchApp] and come back as [VoiceEvent.AppLaunched]. */
    @Suppress("unused") private val launchApp: (String) -> Boolean,
    private val enabledCommands: () -> Set<VoiceCommand> = { VoiceCommand.entries.toSet() },
    private val appMatch: (String) -> AppMatch = { AppMatch.None },
    /** The on-device grammar may answer; false hands every transcript to the assistant. */
    private val onDevice: Boolean = true,
    /** The assistant's hook; null when the session has no assistant. */
    private val hook: AssistantHook? = null,
    /** The premium confirmation sentences; null when there are none. */
    private val premiumAsks: () -> PremiumAsks? = { null },
    private val assistantLanguage: () -> SpeechLanguage = { SpeechLanguage.RUSSIAN },
    /** The language chosen in the settings; null follows [assistantLanguage]. */
    private val prefsLanguage: () -> SpeechLanguage? = { null },
    /** The gear code, when it is known. */
    private val gear: () -> Int? = { null },
    /** The latest vehicle snapshot; null when there is none, so nothing is read out. */
    private val snapshot: () -> VehicleSnapshot? = { null },
    private val derived: () -> DerivedFigures = { DerivedFigures() },
    private val thresholds: ConfidenceThresholds = ConfidenceThresholds.DEFAULT,
) {

    /**
     * A planned action waiting for the user's answer: the plan, the band it was heard with, and
     * how many unclear answers it has had.
     */
    data class Pending(
        val action: PendingAction,
        val band: ConfidenceBand,
        val reprompts: Int = 0,
        /** The question came from the assistant, so the answer is heard by it too. */
        val premium: Boolean = false,
    ) {
        val plan: CommandPlan.Executable get() = action.plan
    }

    /** True once the dialogue has handed out [VoiceStep.Finish]. */
    var finished: Boolean = false
        private set

    /** True while a confirmation or number question waits for its answer. */
    val holdsReply: Boolean get() = pending != null || askNumber != null || readPrompt != null

    private var pending: Pending? = null
    private var askNumber: VoicePlan.AskNumber? = null
    private var readPrompt: VoicePlan.ConfirmRead? = null

    /** The step to take once the current line has been spoken. */
    private var afterSpeech: () -> VoiceStep = { finish() }

    private var record = VoiceSessionRecord(at, "", press)
    private val records = ArrayList<VoiceSessionRecord>()

    /** The records of every turn so far, the unfinished one included. */
    fun records(): List<VoiceSessionRecord> = synchronized(records) { records + record }

    /** The first step: listen for a command. */
    fun start(): VoiceStep = VoiceStep.Listen(ListenTurn.COMMAND)

    /** The press ended the session before it finished. */
    fun cancelledByPress() {
        if (finished) return
        if (record.ending == null) record = record.copy(ending = VoiceEnding.PRESS_CANCELLED)
        pending = null
        askNumber = null
        readPrompt = null
        finished = true
    }

    /** The next step after [event]. */
    fun on(event: VoiceEvent): VoiceStep {
        if (finished) return VoiceStep.Finish
        return when (event) {
            is VoiceEvent.Heard -> {
                if (event.capture != null) record = record.copy(capture = event.capture)
                if (holdsReply) onReply(event.transcript) else onCommand(event.transcript)
            }
            is VoiceEvent.Silence -> {
                if (event.capture != null) record = record.copy(capture = event.capture)
                if (holdsReply) {
                    answered(VoiceReplyNote("", ReplyVerdict.SILENCE, capture = event.capture))
                    end(VoiceEnding.TIMED_OUT, ConfirmationMachine.onSilence().say)
                } else {
                    end(VoiceEnding.NO_SPEECH, say(Wording.VOICE_FAIL_NO_SPEECH))
                }
            }
            is VoiceEvent.MicSilenced -> {
                if (event.capture != null) record = record.copy(capture = event.capture)
                if (holdsReply) answered(VoiceReplyNote("", ReplyVerdict.SILENCED, capture = event.capture))
                end(VoiceEnding.SILENCED, say(Wording.VOICE_FAIL_MIC_SILENCED))
            }
            VoiceEvent.NoMicrophone -> {
                if (holdsReply) answered(VoiceReplyNote("", ReplyVerdict.NO_MICROPHONE))
                end(VoiceEnding.NO_MICROPHONE, say(Wording.VOICE_FAIL_NO_MICROPHONE))
            }
            is VoiceEvent.Spoke -> {
                record = record.copy(spoke = event.note)
                val next = afterSpeech
                afterSpeech = { finish() }
                next()
            }
            VoiceEvent.SpeechDone -> {
                val next = afterSpeech
                afterSpeech = { finish() }
                next()
            }
            VoiceEvent.EarconDone -> listenForReply()
            is VoiceEvent.Executed -> executed(event)
            is VoiceEvent.AppLaunched ->
                if (event.ok) {
                    record = record.copy(ending = VoiceEnding.APP_OPENED)
                    finish()
                } else {
                    end(VoiceEnding.APP_NOT_FOUND, say(Wording.VOICE_APP_NOT_FOUND))
                }
            is VoiceEvent.Assisted -> assisted(event.result)
            is VoiceEvent.ActionDone -> {
                val outcome = event.outcome
                record = record.copy(
                    ending = if (outcome.ok) VoiceEnding.ASSISTANT_ACTION else VoiceEnding.ASSISTANT_ACTION_FAILED,
                    detail = outcome.journal,
                )
                val line = outcome.say ?: if (outcome.ok) null else say(Wording.VOICE_AI_ACTION_FAILED)
                if (line == null) finish() else speak(line) { finish() }
            }
            is VoiceEvent.ReplyHeard -> premiumReply(event.lines)
        }
    }

    // ── the command turn ────────────────────────────────────────────────

    private fun onCommand(transcript: String): VoiceStep {
        record = record.copy(heard = transcript)
        if (transcript.isBlank()) return end(VoiceEnding.NO_SPEECH, say(Wording.VOICE_FAIL_NO_SPEECH))

        // The on-device grammar is Russian only ([VoiceGrammar.vocabulary]).
        val local = onDevice && (prefsLanguage() ?: assistantLanguage()) == SpeechLanguage.RUSSIAN
        if (local) {
            VoiceAppLaunch.spokenAppName(transcript)?.let { return openApp(it) }
        }
        val hint = if (local) VoiceGrammar.match(transcript) else null
        hint?.let { record = record.copy(intent = it.intent, score = it.score) }

        // What the grammar would not act on goes to the assistant, when there is one to ask.
        if (hook != null && hook.available() && (!local || !actsOn(transcript))) {
            return VoiceStep.Assist(transcript, hint, hint?.let { Confidence.band(it.score, thresholds) })
        }
        return planned(
            VoicePipeline.interpret(transcript, snapshot(), derived(), thresholds, enabledCommands()),
            hint,
        )
    }

    private fun openApp(name: String): VoiceStep =
        when (val match = appMatch(name)) {
            is AppMatch.One -> {
                record = record.copy(detail = "app ${match.app.packageName}")
                speak(say(Wording.VOICE_OPENING_APP, verbatim(match.app.label))) {
                    VoiceStep.LaunchApp(match.app.packageName, match.app.label)
                }
            }
            is AppMatch.Many -> end(
                VoiceEnding.APP_NOT_FOUND,
                say(Wording.VOICE_APP_WHICH, verbatim(match.apps.joinToString(", ") { it.label })),
            )
            AppMatch.None -> end(VoiceEnding.APP_NOT_FOUND, say(Wording.VOICE_APP_NOT_FOUND))
        }

    /** Acts on a plan from the pipeline: say it, ask about it, or carry it out. */
    private fun planned(plan: VoicePlan, heard: ParsedCommand?, premium: Boolean = false): VoiceStep =
        when (plan) {
            is VoicePlan.Fail -> end(
                if (plan.kind == VoiceFailureKind.NO_SPEECH) VoiceEnding.NO_SPEECH else VoiceEnding.NO_MATCH,
                plan.say,
            )
            is VoicePlan.Answer -> end(VoiceEnding.READ_ANSWERED, plan.say)
            is VoicePlan.Refuse -> end(VoiceEnding.REFUSED, plan.say)
            is VoicePlan.ConfirmRead -> {
                readPrompt = plan
                ask(plan.prompt)
            }
            is VoicePlan.AskNumber -> {
                askNumber = plan
                ask(plan.say)
            }
            is VoicePlan.Confirm -> confirm(plan.pending, heard, premium)
        }

    private fun confirm(action: PendingAction, heard: ParsedCommand?, premium: Boolean): VoiceStep {
        val plan = action.plan
        // A held-to-PARK move out of park is refused before anyone is asked about it.
        val gearNow = gear()
        if (gearNow != null && gearNow != VoiceGate.GEAR_PARK && VoiceGate.needsGear(plan.writes)) {
            return end(VoiceEnding.REFUSED, checkNotNull(VoiceExecution.refusal(VoiceGateVerdict.BLOCKED_NOT_PARK)))
        }
        val band = heard?.let { Confidence.band(it.score, thresholds) } ?: ConfidenceBand.MEDIUM
        val trust = heard?.let { TrustPolicy.grammarScore(it) }
        if (TrustPolicy.runsUnasked(plan, trust, default = false)) {
            answered(VoiceReplyNote("", ReplyVerdict.TRUSTED, trust = trust))
            return VoiceStep.Execute(plan)
        }
        return when (action.kind) {
            // Read back, then act without waiting for a yes.
            ConfirmationKind.READBACK_THEN_ACT -> speak(plan.readback) { VoiceStep.Execute(plan) }
            ConfirmationKind.ASK_FIRST -> {
                pending = Pending(action, band, premium = premium)
                ask(plan.prompt)
            }
        }
    }

    // ── the answer turn ─────────────────────────────────────────────────

    private fun onReply(transcript: String): VoiceStep {
        askNumber?.let { asked ->
            val number = RussianNumbers.firstIn(RussianText.normalise(transcript))
                ?: return replyUnclear(transcript, asked.say)
            askNumber = null
            answered(VoiceReplyNote(transcript, ReplyVerdict.NUMBER, number))
            return planned(
                VoicePipeline.withNumber(asked.command, number, asked.band, snapshot()),
                asked.command,
            )
        }
        readPrompt?.let { read ->
            val input = ConfirmationClassifier.classify(record.intent ?: VoiceIntent.CAPABILITIES, transcript, thresholds)
            return when (val outcome = ConfirmationMachine.onFollowup(input, read.prompt, readReprompts)) {
                ConfirmationOutcome.Confirmed -> {
                    readPrompt = null
                    answered(VoiceReplyNote(transcript, ReplyVerdict.CONFIRMED))
                    end(VoiceEnding.READ_ANSWERED, read.answer)
                }
                is ConfirmationOutcome.Reprompt -> {
                    readReprompts++
                    answered(VoiceReplyNote(transcript, ReplyVerdict.UNCLEAR))
                    ask(outcome.say)
                }
                else -> {
                    readPrompt = null
                    followed(null, transcript, input, outcome)
                }
            }
        }
        val waiting = pending ?: return onCommand(transcript)
        val input = ConfirmationClassifier.classify(waiting.plan.intent, transcript, thresholds)
        val outcome = ConfirmationMachine.onFollowup(input, waiting.plan.prompt, waiting.reprompts)
        return followed(waiting, transcript, input, outcome)
    }

    /** A number question that heard no number asks once more, then gives up. */
    private fun replyUnclear(transcript: String, question: Say): VoiceStep {
        val repeat = ConfirmationMachine.onFollowup(ConfirmationInput.Unclear, question, numberReprompts++)
        answered(VoiceReplyNote(transcript, ReplyVerdict.UNCLEAR))
        return when (repeat) {
            is ConfirmationOutcome.Reprompt -> ask(repeat.say)
            else -> {
                askNumber = null
                end(VoiceEnding.CANCELLED, (repeat as? ConfirmationOutcome.GaveUp)?.say ?: say(Wording.VOICE_CANCELLED))
            }
        }
    }

    private var numberReprompts = 0
    private var readReprompts = 0

    private fun followed(
        waiting: Pending?,
        transcript: String,
        input: ConfirmationInput,
        outcome: ConfirmationOutcome,
    ): VoiceStep = when (outcome) {
        ConfirmationOutcome.Confirmed -> {
            pending = null
            val number = (input as? ConfirmationInput.SaidNumber)?.value
            answered(VoiceReplyNote(transcript, if (number != null) ReplyVerdict.NUMBER else ReplyVerdict.CONFIRMED, number))
            waiting?.let { VoiceStep.Execute(it.plan) } ?: finish()
        }
        is ConfirmationOutcome.Cancelled -> {
            pending = null
            answered(VoiceReplyNote(transcript, ReplyVerdict.CANCELLED))
            end(VoiceEnding.CANCELLED, outcome.say)
        }
        is ConfirmationOutcome.Reprompt -> {
            pending = waiting?.copy(reprompts = waiting.reprompts + 1)
            answered(VoiceReplyNote(transcript, ReplyVerdict.UNCLEAR))
            ask(outcome.say)
        }
        is ConfirmationOutcome.GaveUp -> {
            pending = null
            answered(VoiceReplyNote(transcript, ReplyVerdict.UNCLEAR))
            end(VoiceEnding.CANCELLED, outcome.say)
        }
        is ConfirmationOutcome.TimedOut -> {
            pending = null
            answered(VoiceReplyNote(transcript, ReplyVerdict.SILENCE))
            end(VoiceEnding.TIMED_OUT, outcome.say)
        }
        is ConfirmationOutcome.Reinterpret -> {
            // The pending action is dropped, and the new words are a command turn of their own.
            pending = null
            answered(VoiceReplyNote(transcript, ReplyVerdict.NEW_COMMAND))
            record = record.copy(ending = VoiceEnding.SUPERSEDED)
            nextTurn()
            onCommand(outcome.transcript)
        }
    }

    /** The assistant heard the answer to its own question. */
    private fun premiumReply(lines: List<HeardLine>?): VoiceStep {
        val waiting = pending ?: return finish()
        val asks = premiumAsks()
        if (lines.isNullOrEmpty() || asks == null) {
            pending = null
            answered(VoiceReplyNote("", ReplyVerdict.SILENCE))
            return end(VoiceEnding.TIMED_OUT, ConfirmationMachine.onSilence().say)
        }
        val decision = PremiumConfirmation.decide(lines, waiting.plan, asks, thresholds)
        val input = when (decision.reading) {
            ReplyReading.CONFIRM -> ConfirmationInput.Affirm
            ReplyReading.CANCEL -> ConfirmationInput.Cancel
            ReplyReading.UNCLEAR -> ConfirmationInput.Unclear
        }
        val outcome = ConfirmationMachine.onFollowup(input, waiting.plan.prompt, waiting.reprompts)
        return followed(waiting, decision.line.orEmpty(), input, outcome)
    }

    // ── the assistant ───────────────────────────────────────────────────

    private fun assisted(result: AssistantResult): VoiceStep = when (result) {
        is AssistantResult.Reply -> {
            record = record.copy(ending = VoiceEnding.ASSISTANT_ANSWERED, detail = result.note.render())
            afterSpeech = { finish() }
            VoiceStep.Speak(verbatim(result.text), expectsReply = false, free = true, clips = result.clips, language = result.language)
        }
        is AssistantResult.Acted -> {
            record = record.copy(ending = VoiceEnding.ASSISTANT_ACTION, detail = result.note.render())
            result.resolved?.let { VoiceStep.PerformAction(it) } ?: finish()
        }
        is AssistantResult.Proposed -> {
            record = record.copy(ending = VoiceEnding.ASSISTANT_ASKED, detail = result.note.render())
            val command = result.proposal.toParsedCommand()
            record = record.copy(intent = command.intent)
            planned(VoicePipeline.planProposal(command, snapshot(), enabledCommands()), null, premium = true)
        }
        // The assistant stepped aside: the on-device pipeline has the last word.
        is AssistantResult.Fallback -> {
            record = record.copy(detail = result.note.render())
            planned(
                VoicePipeline.interpret(record.heard, snapshot(), derived(), thresholds, enabledCommands()),
                VoiceGrammar.match(record.heard),
            )
        }
    }

    // ── the car's answer ────────────────────────────────────────────────

    private fun executed(event: VoiceEvent.Executed): VoiceStep {
        val reports = event.windows?.reports ?: event.reports
        record = record.copy(
            writes = reports.map { VoiceWriteNote.of(it) },
            speed = event.speed ?: record.speed,
        )
        val blocked = event.blocked?.let { VoiceExecution.refusal(it) }
        if (blocked != null) return end(VoiceEnding.REFUSED, blocked)
        val line = event.windows?.let { VoiceExecution.windowsSay(it) } ?: VoiceExecution.resultSay(event.reports)
        return end(VoiceEnding.ACTED, line)
    }

    // ── steps ───────────────────────────────────────────────────────────

    /** Speak [line], then take [next]. */
    private fun speak(line: Say, next: () -> VoiceStep): VoiceStep {
        afterSpeech = next
        return VoiceStep.Speak(line, expectsReply = false, language = assistantLanguage())
    }

    /** Ask [question]; once it is spoken the earcon opens the microphone for the answer. */
    private fun ask(question: Say): VoiceStep {
        afterSpeech = { VoiceStep.Earcon }
        return VoiceStep.Speak(question, expectsReply = true, language = assistantLanguage())
    }

    private fun listenForReply(): VoiceStep =
        if (pending?.premium == true && premiumAsks() != null) VoiceStep.HearReply
        else VoiceStep.Listen(ListenTurn.REPLY)

    /** Record how the turn ended and say [line] as its last words. */
    private fun end(ending: VoiceEnding, line: Say): VoiceStep {
        record = record.copy(ending = ending)
        return speak(line) { finish() }
    }

    private fun answered(note: VoiceReplyNote) {
        record = record.copy(reply = note)
    }

    /** Keeps the finished turn and starts the record of the next one. */
    private fun nextTurn() {
        synchronized(records) { records += record }
        record = VoiceSessionRecord(at, "", press)
        numberReprompts = 0
        readReprompts = 0
    }

    private fun finish(): VoiceStep {
        finished = true
        return VoiceStep.Finish
    }
}
