package dev.landarex.voice

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import dev.landarex.assistant.AssistantController
import dev.landarex.core.ai.SpeechText
import dev.landarex.core.voice.PressTimes
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.core.voice.VoiceDialogue
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.core.voice.VoiceJournal
import dev.landarex.core.voice.VoiceKeyDecision
import dev.landarex.core.voice.VoiceNotStarted
import dev.landarex.core.voice.VoicePress
import dev.landarex.core.voice.VoicePressToTalk
import dev.landarex.core.voice.WarmResource
import dev.landarex.hearing.HearingFilesStore
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The single service that owns the voice pipeline's lifetime: the enabled gate, wiring, and
 * wake/key coordination all live here.
 */
class VoiceController(
    appContext: Context,
) {
    /** The active dialogue; a session is running while it exists and is not finished. */
    @Volatile
    private var dialogue: VoiceDialogue? = null

    /** The job of a running setup capture, null when none is running. */
    @Volatile
    private var setupHearing: Job? = null

    private val prefs: VoicePrefs
    private val models: VoiceModelStore
    private val router: VoiceSessionRouter
    private val scope: CoroutineScope
    private val assistant: AssistantController
    private val hearingFiles: HearingFilesStore
    val debugSetupParked: MutableStateFlow<Boolean>
    private val earcon: Earcon
    private val _ui: MutableStateFlow<VoiceUiState>
    val ui: StateFlow<VoiceUiState>
    private val warmModel: WarmResource<VoskModelHandle>
    private val wake: WakeWordListener
    private val pressToTalk: VoicePressToTalk
    private val journal: VoiceJournal

    /** Voice master switch. */
    val enabled: Boolean get() = prefs.enabled

    val triggerKeyCode: Int get() = prefs.triggerKeyCode

    /** Re-surveys the speech engines (giving up after 10 s) before reporting the diagnostics. */
    suspend fun diagnosticsWithFreshSurvey(): VoiceDiagnostics {
        // A failed or timed-out survey is not reported. Diagnostics are returned either way.
        withTimeoutOrNull(10_000L) {
            runCatching { engines.survey(nowSeconds()) }
        }
        return diagnostics()
    }

    fun downloadArmenianHearing() = hearingFiles.download()

    /**
     * Plays the earcon and captures one setup answer while the wake word is paused.
     * Returns null when a voice session is already running.
     */
    suspend fun hearForSetup(action: () -> Unit): ProfileHeard? {
        if (sessionActive()) return null
        // Records the caller's job for the length of the capture. The finally block clears it and
        // resumes the wake word on every exit, including failure or cancellation.
        setupHearing = coroutineContext[Job]
        earcon.play()
        wake.onSessionStart()
        return try {
            captureSetupAnswer(action)
        } finally {
            wake.onSessionEnd()
            setupHearing = null
        }
    }

    fun journalLines(): List<String> = journal.lines()

    fun keepKeyFilterAlive() {
        if (voiceOn) armKeyFilter()
    }

    /** Preloads the speech model, surveys the speech engines in the background and re-arms the wake word. */
    fun keepModelWarm() {
        if (!voiceOn) return
        // The model is preloaded only when its directory exists. The survey runs in the
        // background, and its failures are only logged.
        if (models.modelDir() != null) warmModel.preload()
        scope.launch {
            runCatching { engines.surveyOnce(nowSeconds()) }
                .onFailure { e -> Log.w("VoiceController", "speech engine survey failed", e) }
        }
        if (wakeArmed) wake.arm()
    }

    fun notePressWhileOff(press: VoicePress) {
        journalNotStarted(press, VoiceNotStarted.VOICE_OFF)
    }

    /** Re-warms the panel and the model once the key service connects. */
    fun onKeyServiceConnected() {
        // Does nothing while voice is off.
        if (!voiceOn) return
        router.warmPanel()
        keepModelWarm()
    }

    /** Handles a steering-wheel key; returns true when the key is consumed. */
    fun onWheelKey(keyCode: Int, down: Boolean, times: PressTimes): Boolean {
        // Back is decided before any trigger handling. When it is consumed, the key never reaches
        // the press-to-talk logic below. When it passes, it is treated as an ordinary key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val decision = pressToTalk.onBack(down, router.panelOverAnotherApp())
            if (decision == VoiceKeyDecision.CONSUME_AND_CANCEL) cancelSession()
            if (decision != VoiceKeyDecision.PASS) return true
        }
        // Only key-down updates the last-seen key. This happens for any key, even with voice off.
        if (down) {
            prefs.lastWheelKeySeen = keyCode
            prefs.lastWheelKeySeenAt = System.currentTimeMillis()
            // Journaled on key-down only, so one press of the trigger while voice is off makes one
            // entry.
            if (!voiceOn && keyCode == prefs.triggerKeyCode) {
                journalNotStarted(VoicePress.WHEEL, VoiceNotStarted.VOICE_OFF)
            }
        }
        val decision = pressToTalk.onKey(keyCode, down, voiceOn, prefs.triggerKeyCode, sessionActive())
        when (decision) {
            VoiceKeyDecision.CONSUME_AND_START -> router.onPress(VoiceEntry.WHEEL_KEY, times)
            VoiceKeyDecision.CONSUME_AND_CANCEL -> {
                // The press time is recorded before the session is cancelled.
                VoicePressClock.pressed(VoiceEntry.WHEEL_KEY, times)
                cancelSession()
            }
            VoiceKeyDecision.CONSUME, VoiceKeyDecision.PASS -> Unit
        }
        // Every decision except PASS consumes the key.
        return decision != VoiceKeyDecision.PASS
    }

    fun retryModelDownload() {
        if (voiceOn) models.ensureDownloaded()
    }

    /**
     * Speaks [say] for the setup screen in the current voice language. Returns false when a
     * voice session is running; otherwise whether the text was spoken.
     */
    suspend fun sayForSetup(say: String, sendServer: Boolean): Boolean {
        if (sessionActive()) return false
        val lang = assistant.voiceLanguage()
        // Russian text is normalised for the local voice; a blank result falls back to the original.
        val speakForm = if (lang == SpeechLanguage.RUSSIAN) SpeechText.normalise(say).ifBlank { say } else say
        // The server voice gets the original text; the local voice reads the normalised form.
        val note = synthesizer.speakPremium(speakForm, lang, null, assistant.serverVoice(say, lang, sendServer))
        Log.i("VoiceController", "setup speech: ${note.render()}")
        return note.spoken
    }

    fun sessionActive(): Boolean {
        // Reads the volatile field once, so the null check and the finished check see the same
        // dialogue.
        val current = dialogue
        return current != null && !current.finished
    }

    /**
     * Turns the voice feature on or off. Turning it on downloads the model if needed, arms the
     * key filter, warms the model and the panel and arms the wake word; turning it off undoes that.
     */
    fun setEnabled(on: Boolean) {
        prefs.enabled = on
        _ui.value = _ui.value.copy(enabled = on)

        if (on) {
            // voiceOn can stay false after enabling. Then only the preference and the UI flag
            // change.
            if (!voiceOn) return

            models.ensureDownloaded()
            armKeyFilter()
            keepModelWarm()
            router.warmPanel()
            if (prefs.wakeWord) wake.arm()
        } else {
            // Runs whether or not voice was on, so turning off always tears everything down.
            wake.disarm()
            stopSession()
            router.coolPanel()
            warmModel.discard()
        }
    }

    fun setRussianVoice(voice: RussianVoice) {
        prefs.russianVoice = voice
        _ui.value = _ui.value.copy(russianVoice = voice)
    }

    fun setVoiceCommand(command: VoiceCommand, enabled: Boolean) {
        prefs.setVoiceCommandEnabled(command, enabled)
        _ui.value = _ui.value.copy(commandToggles = commandToggles())
    }

    fun setVoiceLanguage(language: SpeechLanguage) {
        prefs.voiceLanguage = language
        // The UI shows the language the assistant resolves, which may differ from the value just
        // stored.
        _ui.update { it.copy(voiceLanguage = assistant.voiceLanguage()) }
    }

    fun setWakeWord(on: Boolean) {
        prefs.wakeWord = on
        _ui.value = _ui.value.copy(wakeWord = on)
        // The wake word is disarmed when it is switched off, and also when it is switched on but
        // wakeArmed is false.
        if (on && wakeArmed) wake.arm() else wake.disarm()
    }

    /**
     * Starts a voice session. Presses refused because voice is off or a session is already
     * running are journaled and return null.
     */
    fun startSession(press: VoicePress, route: VoiceSessionRoute? = null): Job? {
        // Voice off is checked first, so a press with voice off and a session running is journaled
        // as VOICE_OFF.
        if (!voiceOn) {
            journalNotStarted(press, VoiceNotStarted.VOICE_OFF, route)
            return null
        }
        if (sessionActive()) {
            journalNotStarted(press, VoiceNotStarted.SESSION_RUNNING, route)
            return null
        }
        return launchSession(press, null, route)
    }

    /** Stops setup speech unless a voice session is running. */
    fun stopForSetup() {
        // A running session's speech is never stopped from the setup screen.
        if (!sessionActive()) synthesizer.stop()
    }
}
