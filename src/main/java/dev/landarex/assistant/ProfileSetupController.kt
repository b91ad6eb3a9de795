package dev.landarex.assistant

import android.util.Log
import dev.landarex.car.VehicleRepository
import dev.landarex.core.ai.ProfileAnswer
import dev.landarex.core.ai.ProfileSetup
import dev.landarex.core.ai.ProfileStage
import dev.landarex.licence.LicenceGate
import dev.landarex.voice.ProfileHeard
import dev.landarex.voice.VoiceController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * The profile-setup coordinator.
 *
 * It WATCHES the licence, the gear and the driver's book, and starts on its
 * own once the setup is due and the surface shows.
 *
 * A driver who is not premium, or a car whose known gear is not P, ends the
 * setup IMMEDIATELY, at whatever stage.
 */
class ProfileSetupController(
    private val memory: DriverMemory,
    private val assistant: AssistantController,
    private val voice: VoiceController,
    private val vehicle: VehicleRepository,
    private val gate: LicenceGate,
    private val scope: CoroutineScope,
) {
    private val _ui = MutableStateFlow(ProfileSetupUi())
    val ui: StateFlow<ProfileSetupUi> = _ui.asStateFlow()

    @Volatile
    private var due = false

    /** Whether the surface currently shows. */
    @Volatile
    private var onScreen = false

    @Volatile
    private var setup: ProfileSetup? = null

    /** The job speaking the question and waiting for the answer.
     *  Cancelled through [stopStep]. */
    @Volatile
    private var step: Job? = null

    init {
        scope.launch {
            // Gear P is 1. A debug override, while set, stands in for the
            // real gear.
            val gear = combine(vehicle.state, voice.debugSetupParked) { v, override ->
                when {
                    // Any value other than 1 counts as a known non-P gear, so a false override
                    // ends a running setup.
                    override != null -> if (override) 1 else NOT_PARK
                    else -> v.snapshot?.gear
                }
            }
            combine(
                gate.features.map { it.premiumAssistant },
                gear,
                memory.book.state,
            ) { premium, gearNow, book ->
                // Leave when the driver is not premium, or when the gear is
                // known and not P; an unknown gear does not count as leaving.
                val leave = !premium || gearNow != null && gearNow != 1
                // Due is computed as parked only when the gear is known to be 1; an unknown gear
                // neither leaves nor counts as parked.
                leave to ProfileSetup.due(premium, gearNow == 1, book)
            }.collect { (leave, ask) ->
                follow(leave, ask)
            }
        }
    }

    /** Start, or end the setup because the car left. */
    private fun follow(leave: Boolean, due: Boolean) {
        // Stored before considerStart, which reads it.
        this.due = due
        if (leave) carLeft() else considerStart()
    }

    /** The question. Written once: showing it IS speaking it, and the two
     *  can never drift apart. The Done stage ends the setup once it is said;
     *  every other stage then listens for the answer up to [ATTEMPTS] times. */
    private suspend fun ask(setup: ProfileSetup) {
        show(setup)
        val stage = setup.stage
        // false = the car would not say it: it is showing NOW, and gets a
        // dwell beat instead.
        val heard = voice.sayForSetup(setup.sentence().orEmpty(), true)
        if (stage == ProfileStage.Done) {
            // Keeps the unspoken line on screen for SHOWN_MS before finish clears it.
            if (!heard) delay(SHOWN_MS)
            finish()
            return
        }
        var tries = 0
        while (tries < ATTEMPTS) {
            // Returning here does not finish: the setup stays on this stage and is asked again
            // when the surface reopens.
            if (!assistant.canHearProfile()) return
            // The listening flag goes up while the ear is open.
            val got = voice.hearForSetup {
                _ui.update { x -> x.copy(listening = true) }
            }
            listeningOver()
            if (got == null) return
            // After ATTEMPTS misunderstood answers the loop ends with the setup still on this
            // stage; the not-understood line is said after every failed try, including the last.
            if (understood(setup, stage, got)) return else {
                voice.sayForSetup(assistant.notUnderstood(), true)
                tries += 1
            }
        }
    }

    /** The voice turn. Returns whether the answer was UNDERSTOOD, so the
     *  caller can ask again after a line that heard nothing. */
    private suspend fun understood(
        setup: ProfileSetup,
        stage: ProfileStage,
        heard: ProfileHeard,
    ): Boolean {
        if (stage == ProfileStage.Intro) {
            return when (assistant.profileIntro(heard)) {
                true -> { next(setup) { setup.accept() }; true }
                false -> { next(setup) { setup.decline() }; true }
                // Heard nothing usable: ask again.
                null -> false
            }
        }
        // A stage that is neither Intro nor a Question counts as not understood.
        val field = (stage as? ProfileStage.Question)?.field ?: return false
        return when (val hearing = assistant.profileValue(field, heard)) {
            ProfileHearing.Skip -> { next(setup) { setup.skip() }; true }
            ProfileHearing.NotUnderstood -> false
            is ProfileHearing.Value -> {
                // An answer the setup refuses uses up a try, like an unheard one.
                val answer = setup.spoken(hearing.raw) ?: return false
                sayBack(answer)
                nextStage(setup)
                true
            }
        }
    }

    /** The question is over: the listening flag goes down. */
    private fun listeningOver() {
        _ui.update { it.copy(listening = false) }
    }

    /** Say the answer's own line and print it. An answer without a line
     *  adds nothing. */
    private suspend fun sayBack(answer: ProfileAnswer) {
        val line = answer.saidBack ?: return
        _ui.update {
            it.copy(
                intro = false, field = null, sentence = line,
                refused = false, listening = false,
            )
        }
        val heard = voice.sayForSetup(line, answer.mayLeaveCar)
        if (!heard) {
            // The line was not said: one dwell beat before the next
            // question may replace it.
            delay(SHOWN_MS)
        }
    }

    /** Leaving the park bay ends the setup at whatever stage. */
    private fun carLeft() {
        val current = setup ?: return
        stopStep()
        current.left()
        finish()
    }

    /** Starts the setup when it is due, the surface shows and none runs yet. */
    private fun considerStart() {
        // The setup check keeps a second setup from starting while one runs.
        if (!due || !onScreen || setup != null) return
        // Without questions nothing starts and due stays set, so a later flow change or
        // screen(true) tries again.
        val questions = assistant.profileAsks ?: return
        val language = assistant.voiceLanguage()
        Log.i(TAG, "the five questions begin (spec 26 R-PR52)")
        val fresh = ProfileSetup(memory.book, questions.of(language), assistant.maritalLabel(language))
        setup = fresh
        step = scope.launch { ask(fresh) }
    }

    /** Advance the page, THEN move on — one body for every answer that
     *  steps the setup. */
    private suspend fun next(setup: ProfileSetup, step: () -> ProfileStage) {
        // The stage must advance first, since nextStage reads it.
        step()
        nextStage(setup)
    }

    /** Ended finishes the setup; any other stage is asked. */
    private suspend fun nextStage(setup: ProfileSetup) {
        if (setup.stage == ProfileStage.Ended) finish() else ask(setup)
    }

    /** Every way the setup ends, in one place. */
    private fun finish() {
        // When called from inside the step itself, this cancels the caller's own job; finish does
        // not suspend, so it still runs to the end.
        stopStep()
        setup = null
        _ui.value = ProfileSetupUi()
    }

    /** Stop the running step and the speech with it. */
    private fun stopStep() {
        step?.cancel()
        step = null
        voice.stopForSetup()
    }

    private fun show(setup: ProfileSetup) {
        val stage = setup.stage
        _ui.value = ProfileSetupUi(
            visible = true,
            sentence = setup.sentence().orEmpty(),
            intro = stage == ProfileStage.Intro,
            field = (stage as? ProfileStage.Question)?.field,
            finished = stage == ProfileStage.Done,
        )
    }

    fun screen(on: Boolean) {
        onScreen = on
        if (!on) {
            // Off screen: the step and the listening stop.
            stopStep()
            // A step cancelled during hearForSetup never reaches listeningOver, so the flag is
            // lowered here.
            _ui.update { it.copy(listening = false) }
        } else {
            // Re-opened mid-setup: the current question is asked again.
            val paused = setup
            if (paused != null) {
                // The old step is stopped first so only one ask runs at a time.
                stopStep()
                step = scope.launch { ask(paused) }
            }
            // Does nothing when a setup was paused, since setup is then non-null.
            considerStart()
        }
    }

    fun yes() = tapped { current -> next(current) { current.accept() } }
    fun no() = tapped { current -> next(current) { current.decline() } }
    fun skip() = tapped { current -> next(current) { current.skip() } }

    /** An answer typed on the phone. One that is not accepted marks the
     *  screen as rejected. */
    fun typed(raw: String) {
        val current = setup ?: return
        val answer = current.typed(raw)
        // A refused answer leaves the running step and the stage untouched.
        if (answer == null) {
            _ui.update { it.copy(refused = true) }
            return
        }
        tapped { kept ->
            sayBack(answer)
            nextStage(kept)
        }
    }

    /** Replaces the running step with [action] on the current setup. */
    private fun tapped(action: suspend (ProfileSetup) -> Unit) {
        // stopStep does not clear setup, so the captured setup stays the current one.
        val current = setup ?: return
        stopStep()
        step = scope.launch { action(current) }
    }

    private companion object {
        /** How many times an answer is listened for before the turn is
         *  given up. */
        const val ATTEMPTS = 2
        const val NOT_PARK = 0
        const val SHOWN_MS = 2_000L
        const val TAG = "ProfileSetup"
    }
}
