package dev.landarex.voice

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import dev.landarex.assistant.AssistantController
import dev.landarex.car.VehicleRepository
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.ListenTurn
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceDialogue
import dev.landarex.core.voice.VoiceEvent
import dev.landarex.core.voice.VoiceNotStarted
import dev.landarex.core.voice.VoiceSessionConfig
import dev.landarex.core.voice.VoiceStep
import dev.landarex.core.voice.WarmResource
import dev.landarex.ui.text.Sayer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

// Part 7 of 10 of VoiceController: this part holds the code that restores the voice
// button, runs one voice session, shows the state card and reads the vehicle snapshot.
// Members used here but declared in other parts:
//   private suspend fun heardHere(run: SessionRun, turn: ListenTurn, heard: VoiceEvent.Heard): VoiceEvent
//   private fun journalSurveyOnce()
//   fun journalWakeLine(s: String)
//   private suspend fun notStarted(run: SessionRun, started: VoiceNotStarted, say: Say): Unit
//   private suspend fun perform(run: SessionRun, step: VoiceStep, handle: VoskModelHandle?): VoiceEvent
//   fun rendered(say: Say): String
//   suspend fun speak(say: Say, s: String, z: Boolean): UtteranceNote
//   class SessionRun
class VoiceController(
    private val context: Context,
    internal val models: VoiceModelStore,
    private val vehicle: VehicleRepository,
    internal val assistant: AssistantController,
    private val config: VoiceSessionConfig,
    private val buttonRestore: VoiceButtonRestore,
    internal val warmModel: WarmResource<VoskModelHandle>,
) {

    @Volatile
    internal var dialogue: VoiceDialogue? = null

    /**
     * Serialises restores so two calls cannot run the restore at the same time.
     */
    private val buttonRole = Mutex()

    private val sayers = ConcurrentHashMap<SpeechLanguage, Sayer>()

    internal val _ui = MutableStateFlow(VoiceUiState())

    /** Puts the voice button back, one restore at a time under [buttonRole], and journals
     * what was done when the restore reports an outcome. */
    internal suspend fun restoreVoiceButton() = buttonRole.withLock {
        val outcome = buttonRestore.run { assistant.restoreVoiceButton() }
        if (outcome != null) {
            journalWakeLine("voice button: ${outcome.line}")
        }
    }

    /**
     * Runs one voice session: acquires the speech model (or takes [typed] text in place of
     * speech), then feeds the dialogue's steps through [perform] until it finishes.
     * The session's watch is stopped and the model released on every way out.
     */
    internal suspend fun runSession(run: SessionRun, typed: String?) {
        val turn = run.dialogue
        run.watch.start()
        journalSurveyOnce()
        var model: VoskModelHandle? = null
        try {
            val dir = models.modelDir()
            if (dir == null && typed == null) {
                // No model and nothing typed: fetch it for a later press and say why this one can't start.
                models.ensureDownloaded()
                notStarted(run, VoiceNotStarted.MODEL_MISSING, say(Wording.VOICE_FAIL_MODEL_MISSING))
                return
            }
            if (dir != null) model = warmModel.acquire()
            // With typed text the session continues without a model, and perform then receives a
            // null handle.
            if (model == null && typed == null) {
                notStarted(run, VoiceNotStarted.RECOGNIZER_FAILED, say(Wording.VOICE_FAIL_RECOGNIZER))
                return
            }
            // Logged, not spoken.
            Log.i(TAG, "model in hand ${VoicePressClock.sinceMs()} ms after the press")
            var step = turn.start()
            if (typed != null) {
                // Typed text stands in for a heard command.
                show(VoicePhase.THINKING, typed)
                step = turn.on(heardHere(run, ListenTurn.COMMAND, VoiceEvent.Heard(typed)))
            } else {
                // Wait for the mic; if it was not granted, the dialogue is told it was silenced.
                val micReady = run.route?.micReady
                // With no route or no mic signal, the session goes on as if the mic were ready.
                if (micReady != null && !micReady.await()) {
                    step = turn.on(VoiceEvent.MicSilenced())
                }
            }
            // Each event from perform is fed back to the dialogue until it yields Finish.
            while (step !is VoiceStep.Finish) {
                step = turn.on(perform(run, step, model))
            }
        } finally {
            run.watch.stop()
            // Release only when acquire returned a handle; typed sessions without a model never
            // acquired one. The early returns above also pass through here.
            if (model != null) warmModel.release()
        }
    }

    /** True when the assistant's voice language is Russian. */
    private fun russianHeard(): Boolean = assistant.voiceLanguage() == SpeechLanguage.RUSSIAN

    companion object {
        private const val TAG = "VoiceController"

        /** A [Sayer] bound to a Russian-locale copy of the app's configuration. */
        private fun russianSayer(controller: VoiceController): Sayer {
            val russian =
                Configuration(controller.context.resources.configuration).apply { setLocale(Locale("ru")) }
            return Sayer(controller.context.createConfigurationContext(russian))
        }
    }

    /** Shows and speaks that the command was not understood; a failure to say it is logged,
     * cancellation is passed on. */
    internal suspend fun sayNotUnderstood() {
        val line = say(Wording.VOICE_FAIL_NO_MATCH)
        try {
            val said = rendered(line)
            show(VoicePhase.ERROR, line = said)
            speak(line, said, false)
        } catch (failure: Throwable) {
            // Cancellation is rethrown so the calling coroutine still stops; every other failure
            // is only logged.
            if (failure is CancellationException) throw failure
            Log.w(TAG, "could not say the session failed: ${failure.javaClass.simpleName}")
        }
    }

    /** A [Sayer] for [language], built once per language from a copy of the app's
     * configuration and cached in [sayers]. */
    private fun sayerFor(language: SpeechLanguage): Sayer {
        sayers[language]?.let { return it }
        val wanted = Configuration(context.resources.configuration)
        // The language's wire name is used as the locale tag.
        wanted.setLocale(Locale(language.wire))
        val scoped = context.createConfigurationContext(wanted)
        val sayer = Sayer(scoped)
        // If another thread cached a Sayer for this language first, that one is returned and this
        // one dropped, so each language keeps one instance.
        return sayers.putIfAbsent(language, sayer) ?: sayer
    }

    /** Publish one state atomically; fields not named here keep their current values. */
    private fun show(phase: VoicePhase, heard: String? = null, line: String? = null, controls: Boolean = false, ceilingMs: Long? = null) {
        var current: VoiceUiState
        // Read, copy and compare-and-set are retried until no other writer changed the state in
        // between, so concurrent calls never lose each other's update.
        do {
            current = _ui.value
            // Only the transcript survives a null argument; message, controls and ceilingMs are
            // always replaced, so leaving out line clears the message.
            val next = current.copy(
                phase = phase,
                hasCard = true,
                transcript = heard ?: current.transcript,
                message = line,
                controls = controls,
                ceilingMs = ceilingMs,
            )
        } while (!_ui.compareAndSet(current, next))
        // current is the state the successful swap replaced, so this logs only real phase changes.
        if (current.phase != phase) Log.i(TAG, "card: ${phase.name.lowercase()}")
    }

    private fun showListening(turn: ListenTurn) {
        if (turn == ListenTurn.REPLY) {
            // The current message is passed back in because show would otherwise clear the prompt
            // while waiting for a reply.
            show(VoicePhase.LISTENING_REPLY, line = _ui.value.message, controls = true, ceilingMs = config.replyCapMs)
        } else {
            // An empty string, not null, so the previous transcript is cleared for a new command.
            show(VoicePhase.LISTENING, heard = "")
        }
    }

    /** The latest vehicle snapshot held by the repository's state. */
    internal fun snapshot(): VehicleSnapshot = vehicle.state.value.snapshot
}
