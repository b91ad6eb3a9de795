package dev.landarex.voice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import dev.landarex.assistant.AssistantController
import dev.landarex.assistant.AssistantSession
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleWriter
import dev.landarex.cluster.ClusterController
import dev.landarex.core.ai.Pcm
import dev.landarex.core.ai.ReplyText
import dev.landarex.core.ai.SpeechText
import dev.landarex.core.cluster.Priv
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.safety.CommandOrigin
import dev.landarex.core.safety.WriteReport
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.AssistantCapture
import dev.landarex.core.voice.CaptureEnd
import dev.landarex.core.voice.CaptureObservation
import dev.landarex.core.voice.CaptureStep
import dev.landarex.core.voice.ClipComposer
import dev.landarex.core.voice.ClipComposition
import dev.landarex.core.voice.CommandPlan
import dev.landarex.core.voice.Confidence
import dev.landarex.core.voice.ConfidenceBand
import dev.landarex.core.voice.DerivedFigures
import dev.landarex.core.voice.HeldAudioVad
import dev.landarex.core.voice.InstalledApp
import dev.landarex.core.voice.ListenTurn
import dev.landarex.core.voice.PressTimes
import dev.landarex.core.voice.RecognizerText
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.UtteranceEndpoint
import dev.landarex.core.voice.UtteranceNote
import dev.landarex.core.voice.VoiceAppLaunch
import dev.landarex.core.voice.VoiceCaptureNote
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.core.voice.VoiceCommandToggles
import dev.landarex.core.voice.VoiceDiagnostics
import dev.landarex.core.voice.VoiceDialogue
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.core.voice.VoiceEvent
import dev.landarex.core.voice.VoiceGate
import dev.landarex.core.voice.VoiceGateVerdict
import dev.landarex.core.voice.VoiceGrammar
import dev.landarex.core.voice.VoiceJournal
import dev.landarex.core.voice.VoiceKeyDecision
import dev.landarex.core.voice.VoiceLanguage
import dev.landarex.core.voice.VoiceLanguages
import dev.landarex.core.voice.VoiceNotStarted
import dev.landarex.core.voice.VoicePress
import dev.landarex.core.voice.VoicePressToTalk
import dev.landarex.core.voice.VoiceSessionConfig
import dev.landarex.core.voice.VoiceSessionRecord
import dev.landarex.core.voice.VoiceSpeedNote
import dev.landarex.core.voice.VoiceStep
import dev.landarex.core.voice.VoiceWindowNote
import dev.landarex.core.voice.WarmResource
import dev.landarex.hearing.HearingFilesStore
import dev.landarex.licence.LicenceGate
import dev.landarex.ui.text.Sayer
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The single service that owns the voice pipeline's lifetime: the enabled gate, wiring, and
 * wake/key coordination all live here. It runs each voice session: the [VoiceDialogue] turns each
 * event into a step, and this controller performs it. Spoken lines are rendered into the voice
 * language.
 */
class VoiceController(
    private val context: Context,
    internal val prefs: VoicePrefs,
    internal val models: VoiceModelStore,
    private val vehicle: VehicleRepository,
    private val writer: VehicleWriter,
    private val figures: VoiceFiguresStore,
    internal val router: VoiceSessionRouter,
    private val cluster: ClusterController,
    private val assistantDefault: AssistantDefaultPort,
    private val journalStore: VoiceJournalStore,
    private val scope: CoroutineScope,
    private val gate: LicenceGate,
    internal val assistant: AssistantController,
    private val hearingFiles: HearingFilesStore,
) {
    private val config = VoiceSessionConfig()

    // The Armenian reply voice, built over the [clipVoice] fallback.
    private val armenianClips: ArmenianClipVoice by lazy {
        // Lazy delegates resolve on first read, so this can refer to members declared further
        // down; eager initializers here would see them still unset.
        ArmenianClipVoice(
            context,
            { assistant.armenianPhrases },
            { sayerFor(SpeechLanguage.ARMENIAN).template(it) },
        )
    }

    // Bundled clips played verbatim, in the Russian voice picked in the settings.
    internal val clipVoice: ClipVoice by lazy { ClipVoice(context) { prefs.russianVoice } }

    // The Russian reply voice, built lazily.
    private val russian: Sayer by lazy { russianSayer(this) }

    // One sayer per speech language, built on demand.
    private val sayers = ConcurrentHashMap<SpeechLanguage, Sayer>()

    // Built lazily.
    internal val engines: PlatformEngines by lazy { PlatformEngines(context) }

    /**
     * Built on first use: the synthesizer ladder over the platform engines and the clip voices.
     * Shares the same PlatformEngines instance as the clip voices rather than opening a second
     * set.
     */
    private val synthesizer: VoiceSynthesizer by lazy {
        LadderSynthesizer(
            context,
            engines,
            clipVoice = clipVoice,
            armenianClips = armenianClips,
        )
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Gives the voice button back when it was taken for the assistant and not yet returned. */
    private val buttonRestore = VoiceButtonRestore(
        { prefs.voiceButtonAssistant && !prefs.voiceButtonGivenBack },
        {
            prefs.voiceButtonAssistant = false
            prefs.voiceButtonGivenBack = false
            prefs.capturedAssistant = null
        },
    )

    /**
     * Serialises restores so two calls cannot run the restore at the same time.
     * A coroutine Mutex is not reentrant, so a holder that locks it again suspends forever.
     */
    private val buttonRole = Mutex()

    val debugSetupParked = MutableStateFlow<Boolean?>(null)

    internal val surveyJournalled = AtomicBoolean(false)

    private val earcon: Earcon = ToneEarcon()

    /**
     * The initial state is a snapshot taken at construction; the collectors in init keep
     * model, hearing and wakeWordAvailable current after that.
     */
    internal val _ui = MutableStateFlow(
        VoiceUiState(
            enabled = prefs.enabled,
            model = models.state.value,
            triggerKeyCode = prefs.triggerKeyCode,
            commands = commandToggles(),
            language = SpeechLanguage.RUSSIAN,
            wakeWordOn = prefs.wakeWord,
            russianVoice = prefs.russianVoice,
        )
    )
    val ui: StateFlow<VoiceUiState> = _ui.asStateFlow()

    // The shared, warmed Vosk model. Loads the installed model to the end and warms the
    // recogniser on it; no model directory, no handle.
    internal val warmModel: WarmResource<VoskModelHandle> = WarmResource(scope) {
        val dir = models.modelDir() ?: return@WarmResource null
        loadToTheEnd { VoskModelHandle.load(dir)?.also { warmRecogniser(it) } }
    }

    /**
     * This must stay below warmModel, which is passed here by value and would still be null if
     * declared later.
     */
    internal val wake = WakeWordListener(context, warmModel, scope, config, ::onWakeWord, ::journalWakeLine)

    private val pressToTalk = VoicePressToTalk()

    internal val journal = VoiceJournal()

    // Completed once the stored journal has been restored.
    internal val journalRestored = CompletableDeferred<Unit>()

    /**
     * Holds up to four unread replies; a fifth send suspends until one is received.
     */
    internal val debugReplies = Channel<String>(DEBUG_REPLY_QUEUE)

    /**
     * Volatile gives cross-thread visibility only; a read-then-write on these fields is not
     * atomic.
     */
    @Volatile
    internal var wasOffByLicence = false

    @Volatile
    private var debugSetupReplies = false

    /** The job of a running setup capture, null when none is running. */
    @Volatile
    private var setupHearing: Job? = null

    @Volatile
    private var sessionJob: Job? = null

    /** The active dialogue; a session is running while it exists and is not finished. */
    @Volatile
    internal var dialogue: VoiceDialogue? = null

    /** The open button-hold session's run-paths (null off a hearing session) — see [SessionRun]. */
    @Volatile
    internal var current: SessionRun? = null

    /**
     * Voice needs both the user preference and the licence feature; either one off disables it.
     */
    internal val voiceOn: Boolean get() = prefs.enabled && gate.features.value.voice

    /**
     * The wake word can only be armed while voice itself is on.
     */
    private val wakeArmed: Boolean get() = voiceOn && prefs.wakeWord

    /** Voice master switch. */
    val enabled: Boolean get() = prefs.enabled

    val triggerKeyCode: Int get() = prefs.triggerKeyCode

    init {
        scope.launch {
            models.state.collect { state ->
                // Only model changes; copy carries every other UI field over.
                _ui.update { it.copy(model = state) }
                // A ready model is preloaded only while voice is switched on.
                if (state is ModelState.Ready && voiceOn) warmModel.preload()
            }
        }
        // Rebuild the journal from the stored sessions; journalRestored completes even when loading fails.
        scope.launch {
            try {
                journal.restore(journalStore.load())
            } finally {
                journalRestored.complete(Unit)
            }
        }
        assistant.journal = ::journalWakeLine
        assistant.cleanModels()
        // The captured key is stored in prefs and mirrored into the UI state.
        cluster.setVoiceTriggerStore { keyCode ->
            prefs.triggerKeyCode = keyCode
            _ui.update { it.copy(triggerKeyCode = keyCode) }
        }
        // The download, key filter and wake-word arming happen only if voice is on at
        // construction, and the wake word also needs prefs.wakeWord.
        if (voiceOn) {
            models.ensureDownloaded()
            armKeyFilter()
            if (prefs.wakeWord) wake.arm()
        }
        scope.launch {
            // update retries the copy if _ui changes at the same time, so other fields survive.
            hearingFiles.state.collect { files -> _ui.update { it.copy(hearing = files) } }
        }
        scope.launch {
            // Only wakeWordAvailable changes; update retries on concurrent writes.
            wake.available.collect { available -> _ui.update { it.copy(wakeWordAvailable = available) } }
        }
        // Refreshes the offered and effective speech languages when premium access changes.
        scope.launch {
            gate.features.map { it.premiumAssistant }.collect { premium ->
                // Both values come from the same premium flag, so the offered list and the
                // effective language always agree. The saved preference passes through effective
                // and is never used directly.
                _ui.update { state ->
                    val offered = VoiceLanguages.offered(premium)
                    state.copy(
                        language = VoiceLanguages.effective(prefs.voiceLanguage, premium),
                        languages = offered,
                    )
                }
            }
        }
        // Reacts to the voice licence being granted or withdrawn.
        scope.launch {
            gate.features.map { it.voice }.collect { licensed ->
                // Withdrawal disarms the wake word, stops the session, cools the panel and drops
                // the warm model.
                if (!licensed) {
                    wake.disarm()
                    stopSession()
                    router.coolPanel()
                    warmModel.discard()
                } else if (prefs.enabled && wasOffByLicence) {
                    models.ensureDownloaded()
                    armKeyFilter()
                    keepModelWarm()
                    router.warmPanel()
                    if (prefs.wakeWord) wake.arm()
                }
                // Set after acting, so the next value knows whether this one withdrew the licence.
                wasOffByLicence = !licensed
            }
        }
        // Follow the licence's external-assistant feature and re-check the voice button on each change.
        scope.launch {
            // The first emission also triggers a restore.
            gate.features
                .map { it.premiumAssistant }
                .distinctUntilChanged()
                .collect { restoreVoiceButton() }
        }
        // Restore the voice button now, then again each time the assistant helper comes up after this start.
        scope.launch {
            // This is read before the first restore so the value StateFlow replays is skipped. For
            // example, if past is 100, an emission of 100 is ignored and 250 triggers a restore.
            val past = assistantDefault.helperUpAt.value
            restoreVoiceButton()
            assistantDefault.helperUpAt.filter { it != past }.collect {
                restoreVoiceButton()
            }
        }
    }

    /** Lower-cased words of the launchable app labels, at least three letters long, for the grammar. */
    private fun appLabelWords(): List<String> =
        launchableApps()
            .flatMap { it.label.lowercase(Locale.ROOT).split(' ', '-', '_', '.') }
            .map { it.trim() }
            .filter { it.length >= APP_WORD_MIN_LETTERS }
            .distinct()

    internal fun armKeyFilter() {
        scope.launch {
            // The failure is logged rather than thrown, so it does not escape into the shared
            // scope.
            runCatching { cluster.ensureKeyServiceEnabled() }
                .onFailure { Log.w("VoiceController", "arming the key filter for voice failed", it) }
        }
    }

    private fun armenianComposed(language: SpeechLanguage, say: Say): ClipComposition? =
        if (language == SpeechLanguage.ARMENIAN) {
            // Any failure to compose the clips becomes null instead of an error.
            runCatching { armenianClips.compose(say) }.getOrNull()
        } else {
            null
        }

    /**
     * Reads microphone frames into the recogniser until the endpoint stops the turn, the
     * platform silences the microphone or the input ends, and turns the result into a voice event.
     */
    internal suspend fun capture(run: SessionRun, model: VoskModelHandle, turn: ListenTurn): VoiceEvent =
        withContext(Dispatchers.IO) {
            val recognizerStart = SystemClock.uptimeMillis()
            // The grammar is the fixed vocabulary plus the words of the launchable app labels.
            val recognizer = model.recognizer(VoiceGrammar.vocabulary(VoiceLanguage.RUSSIAN) + appLabelWords(), config)
                ?: return@withContext VoiceEvent.NoMicrophone
            val recorderStart = SystemClock.uptimeMillis()
            val capture = AndroidAudioCapture(context, config)
            // Closed here by hand because the finally block below covers only what follows the
            // try.
            if (!capture.open()) {
                recognizer.close()
                return@withContext VoiceEvent.NoMicrophone
            }
            val opened = SystemClock.uptimeMillis()
            capture.recorder?.let { run.watch.captureStarted(it) }
            val endpoint = UtteranceEndpoint(config, turn)
            val buffer = ShortArray(FRAME_SAMPLES)
            // The assistant takes part only when it accepts the turn, and a held-audio VAD exists
            // only in that case.
            val ai = run.ai?.takeIf { it.beginTurn(turn == ListenTurn.REPLY, run.dialogue.holdsReply) }
            val vad = if (ai != null) HeldAudioVad(config) else null
            val hearsHere = assistant.hearsHere()
            try {
                coroutineContext.ensureActive()
                showListening(turn)
                val sincePress = if (turn == ListenTurn.COMMAND) {
                    ", ${VoicePressClock.sinceMs()} ms after the press"
                } else {
                    ""
                }
                Log.i(
                    "VoiceController",
                    "microphone open for the ${turn.name.lowercase(Locale.ROOT)}$sincePress (recogniser " +
                        "${recorderStart - recognizerStart} ms, recorder ${opened - recorderStart} ms)",
                )
                var elapsed = 0L
                var frames = 0
                while (isActive) {
                    val read = capture.read(buffer)
                    if (read <= 0) break
                    // Sample count to milliseconds: 512 samples at 16000 Hz gives 32 ms. The floor
                    // of 1 ms keeps elapsed growing on very short reads, where 10 samples would
                    // round down to 0.
                    val frameMs = (read * MILLIS_PER_SECOND / config.sampleRateHz).coerceAtLeast(1L)
                    elapsed += frameMs
                    // The silenced check comes before the frame reaches the assistant or the
                    // recogniser, so audio from a muted microphone is never used.
                    if (run.watch.confirmed) {
                        val note = VoiceCaptureNote(CaptureEnd.CAP, elapsed, endpoint.noiseFloor)
                        Log.w("VoiceController", "capture ($turn) silenced by the platform: ${note.render()}")
                        return@withContext VoiceEvent.MicSilenced(note)
                    }
                    ai?.append(buffer, read)
                    val rms = Pcm.rms(buffer, read)
                    vad?.onFrame(rms, frameMs)
                    val segmentText = if (recognizer.accept(buffer, read)) recognizer.segmentText() else null
                    when (val step = endpoint.onFrame(rms, frameMs, segmentText)) {
                        is CaptureStep.Stop -> {
                            // The endpoint's own segment wins. Without it, the recogniser's final
                            // text is used.
                            val heard = step.segment ?: RecognizerText.transcript(recognizer.finalText())
                            var note = VoiceCaptureNote(step.end, step.elapsedMs, endpoint.noiseFloor)
                            // Keep the held audio running on voice activity when the grammar may not end the turn.
                            if (vad != null && !vad.grammarMayEnd(!hearsHere && grammarActsOn(heard))) {
                                // After the endpoint has stopped, reading goes on only until the
                                // held-audio VAD ends, the input runs out or the platform silences
                                // the microphone. Frames then reach the assistant and the VAD but
                                // not the recogniser.
                                while (isActive && !vad.ended) {
                                    val more = capture.read(buffer)
                                    if (more <= 0 || run.watch.confirmed) break
                                    val moreMs = (more * MILLIS_PER_SECOND / config.sampleRateHz).coerceAtLeast(1L)
                                    ai?.append(buffer, more)
                                    vad.onFrame(Pcm.rms(buffer, more), moreMs)
                                }
                                Log.i(
                                    "VoiceController",
                                    "capture ($turn): held audio ran to ${vad.elapsedMs} ms on voice activity (spec 21 R-AI72)",
                                )
                                // The held audio ran past the endpoint stop, so the note reports
                                // the VAD's longer elapsed time.
                                note = note.copy(elapsedMs = vad.elapsedMs)
                            }
                            ai?.endUtterance(SystemClock.elapsedRealtime())
                            Log.i("VoiceController", "capture ($turn) ended: ${note.render()}")
                            return@withContext when {
                                heard.isNotBlank() -> VoiceEvent.Heard(heard, note)
                                // The VAD heard speech that the recogniser could not put into
                                // words, so this is reported as heard rather than silence.
                                vad != null && vad.speechHeard -> VoiceEvent.Heard("[unk]", note)
                                else -> VoiceEvent.Silence(note)
                            }
                        }
                        CaptureStep.Continue -> {
                            // Partial text refreshes the transcript on every fifth continuing
                            // frame, about every 160 ms with 32 ms frames. It is never shown for
                            // replies.
                            frames++
                            if (frames % PARTIAL_EVERY_FRAMES == 0 && turn != ListenTurn.REPLY && russianHeard()) {
                                val partial = recognizer.partialText().takeUnless { it.isBlank() }
                                if (partial != null) {
                                    _ui.update { it.copy(transcript = partial) }
                                }
                            }
                        }
                    }
                }
                // The loop ended without a stop, because the input ended or the coroutine was
                // cancelled, so this counts as a cap.
                ai?.endUtterance(SystemClock.elapsedRealtime())
                val text = RecognizerText.transcript(recognizer.finalText())
                val note = VoiceCaptureNote(CaptureEnd.CAP, elapsed, endpoint.noiseFloor)
                if (text.isBlank()) VoiceEvent.Silence(note) else VoiceEvent.Heard(text, note)
            } finally {
                // This runs on every exit, including the early silenced return, so the microphone
                // and the recogniser are always released.
                run.watch.captureStopped()
                capture.close()
                recognizer.close()
            }
        }


    /**
     * Licence is checked before any vehicle read. A window plan, when present, always returns from
     * inside its block, so the per-write loop never runs alongside it.
     */
    private suspend fun execute(executable: CommandPlan.Executable): VoiceEvent {
        if (!writer.licensed()) return refusedUnlicensed(executable)
        // Gear is requested only when some write needs it; otherwise `gear` below is null when
        // passed to the gate.
        val keys = if (VoiceGate.needsGear(executable.writes)) listOf("speedKmh", "gear") else listOf("speedKmh")
        val values = vehicle.actingValues(keys)
        val speed = values.getValue("speedKmh").value
        val gear = values["gear"]?.value?.toInt()
        val speedNote = VoiceSpeedNote.of(values.getValue("speedKmh"))
        executable.windows?.let { plan ->
            VoiceGate.checkWindows(plan, speed).let { verdict ->
                if (verdict != VoiceGateVerdict.ALLOWED) return VoiceEvent.Executed(verdict, emptyList(), speed = speedNote)
                val run = writer.performWindows(plan, CommandOrigin.AUTONOMOUS, VoiceGate.spokenConfirmation(plan), prefs.windowScale)
                val learnedScale = run.learned
                // The scale is kept only when the run learned one, and the next window run starts
                // from it.
                if (learnedScale != null) prefs.windowScale = learnedScale
                Log.i(
                    "VoiceController",
                    "window run: " + VoiceWindowNote.of(run).joinToString(" | ") { it.render() },
                )
                return VoiceEvent.Executed(null, run.reports, run, speedNote)
            }
        }
        val reports = ArrayList<WriteReport>()
        for (write in executable.writes) {
            val verdict = VoiceGate.check(write.action, write.value, speed, gear)
            // Writes run in order, and the first refused one stops the rest. Writes already
            // performed stay done, and their reports are returned with the verdict.
            if (verdict != VoiceGateVerdict.ALLOWED) return VoiceEvent.Executed(verdict, reports, speed = speedNote)
            reports.add(
                writer.perform(
                    write.action,
                    write.value,
                    CommandOrigin.AUTONOMOUS,
                    VoiceGate.spokenConfirmation(write.action, write.value),
                ),
            )
        }
        return VoiceEvent.Executed(null, reports, speed = speedNote)
    }

    internal fun finishRecords(run: SessionRun) {
        // This runs on every call, before the once-only guard below.
        if (!run.dialogue.finished) run.dialogue.cancelledByPress()
        // The compare-and-set makes the records commit once, even if this is called twice or from
        // two threads.
        if (!run.committed.compareAndSet(false, true)) return
        commit(run.dialogue.records().map { it.copy(route = run.route?.note, mic = micOf(run)) })
    }

    private fun commit(records: List<VoiceSessionRecord>) {
        records.forEach {
            journal.record(it)
            Log.i("VoiceController", "journal: " + it.render())
        }
        // Saving runs later on the scope; the journal already holds the records when this returns.
        scope.launch { commitSaved() }
    }

    internal fun dismiss() {
        _ui.value =
            _ui.value.copy(
                phase = VoicePhase.IDLE,
                visible = false,
                transcript = null,
                message = null,
                aiReply = null,
                confirming = false,
                replyWindowMs = null,
            )
    }

    private suspend fun captureSetupAnswer(opened: () -> Unit): ProfileHeard? =
        withContext(Dispatchers.IO) {
            val capture = AndroidAudioCapture(context, config)
            // A microphone that fails to open yields null, just like hearing nothing.
            if (!capture.open()) return@withContext null
            val session = AssistantSession(collectAudio = true)
            val frameBuffer = ShortArray(FRAME_SAMPLES)
            val vad = HeldAudioVad(config)

            try {
                session.startUtterance()
                opened()
                while (isActive) {
                    val frames = capture.read(frameBuffer)
                    // A read of zero or fewer frames ends capture.
                    if (frames <= 0) break
                    session.append(frameBuffer, frames)
                    // For example, 512 frames at 16 000 Hz give 32 ms. The floor of 1 ms keeps the
                    // elapsed time moving on very short reads.
                    vad.onFrame(Pcm.rms(frameBuffer, frames), durationMs = ((frames.toLong() * MILLIS_PER_SECOND) / config.sampleRateHz).coerceAtLeast(1L))
                    // Stop when speech has ended, or after 6 s if nothing was heard yet.
                    if (if (vad.speechHeard) vad.ended else vad.elapsedMs >= SETUP_ANSWER_WAIT_MS) break
                }
            } finally {
                // Closed even when the coroutine is cancelled mid-read.
                capture.close()
            }

            session.endUtterance(SystemClock.elapsedRealtime())
            // Audio is returned only if speech was heard; otherwise the result is null.
            session.audio.takeIf { vad.speechHeard }?.let { ProfileHeard(it, null) }
        }

    private suspend fun debugSetupAnswer(opened: () -> Unit): ProfileHeard? {
        if (!debugSetupReplies) return null
        opened()
        // After 15 s without a reply, the "[nobody]" text is used instead, so the caller still
        // gets an answer.
        return ProfileHeard(null, withTimeoutOrNull(DEBUG_SETUP_WAIT_MS) { debugReplies.receive() } ?: "[nobody]")
    }

    private fun commandToggles(): List<VoiceCommandToggle> =
        VoiceCommand.entries.map { command ->
            VoiceCommandToggle(
                command = command,
                on = prefs.voiceCommandEnabled(command),
                available = VoiceCommandToggles.verifiedOnCar(command),
            )
        }

    private fun freeClip(transcript: String): ClipComposition? {
        val needle = ReplyText.comparable(transcript)
        // Both sides are normalised with `comparable`, and the first matching wording in list
        // order wins.
        val wording = FREE_CLIPS.firstOrNull { ReplyText.comparable(russian.template(it)) == needle } ?: return null
        // A failed composition gives null rather than throwing.
        return runCatching { ClipComposer.compose(say(wording)) { russian.template(it) } }.getOrNull()
    }

    internal fun derived(): DerivedFigures = figures.current

    /**
     * A failed composition gives null rather than throwing.
     */
    private fun composed(say: Say): ClipComposition? =
        runCatching { ClipComposer.compose(say) { russian.template(it) } }.getOrNull()

    /** True when the on-device grammar would act on [s]: a spoken app name or a high-confidence command. */
    private fun grammarActsOn(s: String): Boolean {
        if (s.isBlank()) return false
        if (VoiceAppLaunch.spokenAppName(s) != null) return true
        val command = VoiceGrammar.match(s) ?: return false
        // A matched command counts only in the HIGH band; medium or low scores leave the phrase to
        // the assistant.
        return Confidence.band(command.score) == ConfidenceBand.HIGH
    }

    /** Lets the assistant re-hear a first turn; replies are passed through unchanged. */
    private suspend fun heardHere(run: SessionRun, turn: ListenTurn, heard: VoiceEvent.Heard): VoiceEvent.Heard {
        if (turn == ListenTurn.REPLY) return heard
        // A first turn needs run.ai; checkNotNull throws IllegalStateException if it is null. A
        // null hearing keeps the original event.
        val hearing = assistant.hearHere(checkNotNull(run.ai)) ?: return heard
        hearing.reading?.let { show(VoicePhase.THINKING, it) }
        return heard.copy(local = hearing)
    }

    /**
     * Runs the held-button session; however it ends, the run's records are finished and the session
     * state released.
     */
    private suspend fun hold(r: SessionRun, inject: String?) {
        coroutineScope {
            // A lazy start lets r.talk be set before the body runs, so a cancel can always reach the
            // job.
            val job = launch(start = CoroutineStart.LAZY) { holdTalk(r, inject) }
            r.talk = job
            // A run cancelled before this point never starts talking.
            if (r.cancelled) job.cancel() else job.start()
            try {
                job.join()
                // finishRecords also runs in finally, so it is reached even if the wait below is
                // cancelled.
                finishRecords(r)
                if (r.cancelled) {
                    show(VoicePhase.CANCELLED)
                    // A cancel speaks its line and stays on screen for at least 1.5 s in all.
                    val start = SystemClock.uptimeMillis()
                    val line = say(Wording.VOICE_CANCELLED)
                    runCatching { speak(line, rendered(line), false) }
                    // If speaking took 900 ms, this waits 600 ms; past 1500 ms it does not wait.
                    delay((CANCELLED_SHOWN_MS - (SystemClock.uptimeMillis() - start)).coerceAtLeast(0L))
                } else {
                    // Otherwise the session stays open for 4 s.
                    delay(DISMISS_MS)
                }
            } finally {
                finishRecords(r)
                // Shared state is cleared only while this run still owns it, since a newer session may
                // have replaced it.
                if (dialogue === r.dialogue) dialogue = null
                if (current === r) {
                    current = null
                    dismiss()
                }
                wake.onSessionEnd()
                assistant.sessionEnded(r.ai)
            }
        }
    }

    private fun journalNotStarted(press: VoicePress, started: VoiceNotStarted, route: VoiceSessionRoute? = null) {
        val record = VoiceSessionRecord(
            at = nowSeconds(),
            heard = "",
            press = press,
            notStarted = started,
            route = route?.note,
        )
        commit(listOf(record))
    }

    private fun journalSurveyOnce() {
        // compareAndSet lets exactly one caller through, even under concurrent calls, so the
        // survey is journalled once per controller.
        if (!surveyJournalled.compareAndSet(false, true)) return
        scope.launch { journalSurvey() }
    }

    internal fun journalWakeLine(s: String) {
        journal.add(s)
        Log.i(TAG, "journal: $s")
        // The line is in the in-memory journal at once; persisting happens later on the scope.
        scope.launch { commitSaved() }
    }

    private fun launchApp(packageName: String): Boolean = runCatching {
        // NEW_TASK is required because the start comes from a non-activity context. A package
        // without a launch intent returns false without logging.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ?: return false
        // Display id 0 is the default display.
        val options = ActivityOptions.makeBasic().setLaunchDisplayId(0)
        context.startActivity(intent, options.toBundle())
        true
    }.onFailure { Log.w(TAG, "could not launch $packageName", it) }.getOrDefault(false)

    private fun launchSession(press: VoicePress, injected: String?, route: VoiceSessionRoute? = null, handsFree: Boolean = false, preroll: ShortArray? = null): Job {
        // A pending setup hearing is cancelled and the wake listener told before the old session
        // is cancelled, so only one session runs at a time.
        setupHearing?.cancel()
        wake.onSessionStart()
        sessionJob?.cancel()
        val fresh = SessionRun(
            VoiceDialogue(
                nowSeconds(),
                press,
                ::grammarActsOn,
                ::launchApp,
                enabledCommands = { prefs.enabledVoiceCommands() },
                appMatch = { name: String -> VoiceAppLaunch.match(name, launchableApps(), null) },
                onDevice = true,
                hook = assistant.hook,
                premiumAsks = { assistant.premiumAsks },
                assistantLanguage = { assistant.voiceLanguage() },
                prefsLanguage = { prefs.voiceLanguage },
                gear = { vehicle.state.value.valueForActing("gear", System.currentTimeMillis(), 15_000L)?.toInt() },
                snapshot = { freshSnapshot() },
                derived = { freshDerived() },
            ),
            press,
            route,
            OwnCaptureWatch(context),
            assistant.sessionOpened(),
        )
        // Both fields point at the new run before its job starts.
        current = fresh
        dialogue = fresh.dialogue
        show(VoicePhase.PREPARING, "")
        // The job is kept so the next launch can cancel it.
        return scope.launch { hold(fresh, injected) }.also { sessionJob = it }
    }

    /** Launcher activities of other packages that may be opened by voice, one per package. */
    private fun launchableApps(): List<InstalledApp> = runCatching {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // The app's own package is excluded, and distinctBy keeps the first label per package. Any
        // failure yields an empty list.
        packageManager.queryIntentActivities(intent, 0)
            .map { it.activityInfo.packageName to it.loadLabel(packageManager).toString() }
            .filter { (packageName, _) -> packageName != context.packageName && VoiceAppLaunch.isLaunchable(packageName) }
            .distinctBy { it.first }
            .map { (packageName, label) -> InstalledApp(packageName, label) }
    }.getOrDefault(emptyList())

    private suspend fun listen(run: SessionRun, handle: VoskModelHandle?, turn: ListenTurn): VoiceEvent {
        if (handle == null) return VoiceEvent.NoMicrophone
        // A missing model handle and a failed capture are both reported as NoMicrophone.
        return capture(run, handle, turn) ?: VoiceEvent.NoMicrophone
    }

    /** The microphone observation to record; an unlisted capture without a route says nothing. */
    private fun micOf(run: SessionRun): CaptureObservation? {
        val observation = run.watch.observation
        return if (run.route == null && observation == CaptureObservation.NOT_LISTED) null else observation
    }

    /** Shows and speaks why a session could not start, then journals it even if speaking fails. */
    private suspend fun notStarted(run: SessionRun, started: VoiceNotStarted, say: Say) {
        run.committed.set(true)
        val text = rendered(say)
        show(VoicePhase.ERROR, null, text)
        val note = try {
            // The finally block journals even if speaking throws or is cancelled. The log line
            // below runs only when speaking returns.
            speak(say, text, false)
        } finally {
            journalNotStarted(run.press, started, run.route)
        }
        Log.i(TAG, "not started ($started): ${note.render()}")
    }

    /**
     * Whole seconds, truncated: 12_345_678 ms gives 12_345.
     */
    internal fun nowSeconds() = System.currentTimeMillis() / MILLIS_PER_SECOND

    /** Called on a wake word; opens a session only when voice and the wake
     *  word are both switched on. */
    internal fun onWakeWord() {
        // Posted to the main handler, so the switch checks and the router call run on that thread.
        mainHandler.post {
            if (voiceOn && prefs.wakeWord) router.onPress(VoiceEntry.WAKE_WORD)
        }
    }

    private suspend fun perform(run: SessionRun, step: VoiceStep, handle: VoskModelHandle?): VoiceEvent = when (step) {
        is VoiceStep.Listen -> when (val ev = listen(run, handle, step.turn)) {
            is VoiceEvent.Heard -> {
                show(VoicePhase.THINKING, if (russianHeard()) ev.transcript else null)
                heardHere(run, step.turn, ev)
            }
            else -> ev
        }
        is VoiceStep.Speak -> when {
            step.free -> speakFreeStep(step)
            else -> {
                val line = rendered(step.say)
                show(if (step.expectsReply) VoicePhase.CONFIRMING else VoicePhase.SPEAKING, line = line,
                    controls = step.expectsReply)
                VoiceEvent.Spoke(speak(step.say, line, step.expectsReply))
            }
        }
        VoiceStep.Earcon -> {
            earcon.play()
            Log.i("VoiceController", "earcon played; the microphone opens for the reply now")
            VoiceEvent.EarconDone
        }
        is VoiceStep.Execute -> {
            show(VoicePhase.THINKING)
            execute(step.plan)
        }
        is VoiceStep.LaunchApp -> {
            show(VoicePhase.THINKING)
            VoiceEvent.AppLaunched(launchApp(step.packageName))
        }
        is VoiceStep.Assist -> {
            show(VoicePhase.THINKING)
            VoiceEvent.Assisted(
                assistant.assist(
                    checkNotNull(run.ai),
                    step,
                    { say -> if (say == say(Wording.VOICE_AI_ONE_MOMENT)) speakWaitLine(say) else speak(say, rendered(say), false) },
                    { delta -> show(VoicePhase.THINKING, delta) },
                )
            )
        }
        VoiceStep.HearReply -> {
            show(VoicePhase.THINKING)
            VoiceEvent.ReplyHeard(assistant.hearReply(checkNotNull(run.ai)))
        }
        is VoiceStep.PerformAction -> {
            show(VoicePhase.THINKING)
            VoiceEvent.ActionDone(assistant.perform(step.action))
        }
        // The router must never hand a Finish step to this method.
        VoiceStep.Finish -> error("a finished session performs nothing")
    }

    /** Reads the samples of a 16-bit mono PCM WAV at the configured sample rate. */
    @Throws(IOException::class)
    private fun readWav16k(file: File): ShortArray {
        val bytes = file.readBytes()
        val bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        check(String(bytes, 0, 4, Charsets.US_ASCII) == "RIFF")
        // Chunks start right after the 12-byte RIFF header; each has a 4-byte tag and a 4-byte
        // little-endian length.
        var at = WAV_FIRST_CHUNK
        while (at + WAV_CHUNK_HEAD <= bytes.size) {
            val tag = String(bytes, at, 4, Charsets.US_ASCII)
            val len = bb.getInt(at + 4)
            when (tag) {
                "fmt " -> {
                    // These offsets read the format code (1 = PCM), the channel count (mono), the
                    // sample rate and the bits per sample, in that order; any mismatch throws.
                    check(bb.getShort(at + 8) == 1.toShort())
                    check(bb.getShort(at + 10) == 1.toShort())
                    check(bb.getInt(at + 12) == config.sampleRateHz)
                    check(bb.getShort(at + 22) == 16.toShort())
                }
                "data" -> return ShortArray(minOf(len, bytes.size - at - WAV_CHUNK_HEAD) / 2) { bb.getShort(at + WAV_CHUNK_HEAD + it * 2) }
            }
            // Chunk data is padded to an even length, so an odd size skips one extra byte: a chunk
            // of length 17 at offset 12 puts the next header at 12 + 8 + 17 + 1 = 38.
            at += WAV_CHUNK_HEAD + len + (len and 1)  // chunks are word-aligned
        }
        // Reached when no data chunk is found before the end of the file.
        error("no data chunk")
    }

    /** Performs the plan's window request, or else its writes one by one,
     *  as autonomous commands. */
    private suspend fun refusedUnlicensed(action: CommandPlan.Executable): VoiceEvent.Executed {
        val changes = action.windows
        return if (changes == null) VoiceEvent.Executed(
            null,
            action.writes.map { write ->
                writer.perform(write.action, write.value, CommandOrigin.AUTONOMOUS,
                    VoiceGate.spokenConfirmation(write.action, write.value))
            },
        ) else {
            // A window request goes out as one batch under a single spoken confirmation, instead
            // of one write per window.
            val batch = writer.performWindows(changes, CommandOrigin.AUTONOMOUS,
                VoiceGate.spokenConfirmation(changes), prefs.windowScale)
            VoiceEvent.Executed(null, batch.reports, batch)
        }
    }

    /** Renders a line in the voice language; outside Russian the first letter
     *  is title-cased. */
    internal fun rendered(say: Say): String {
        val language = assistant.voiceLanguage()
        if (language == SpeechLanguage.RUSSIAN) return russian.of(say)
        val text = sayerFor(language).of(say)
        // Only the first character is changed, so "open windows" becomes "Open windows".
        return if (text.isEmpty()) text else text[0].titlecase(Locale.ROOT) + text.substring(1)
    }

    /** Restores the captured default assistant: null when none was captured,
     *  otherwise whether the restore succeeded. */
    internal suspend fun restoreDefaultAssistant(): Boolean? {
        // A capture that cannot be decoded counts as none, so this returns null.
        val saved = AssistantCapture.decode(prefs.capturedAssistant) ?: return null
        return assistantDefault.restore(saved) is Priv.Ok
    }


    /** Puts the voice button back, one restore at a time under [buttonRole], and journals
     * what was done when the restore reports an outcome. */
    internal suspend fun restoreVoiceButton() = buttonRole.withLock {
        val outcome = buttonRestore.run { restoreAssistantOutcome() }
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
                visible = true,
                transcript = heard ?: current.transcript,
                message = line,
                confirming = controls,
                replyWindowMs = ceilingMs,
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
    internal fun snapshot(): VehicleSnapshot? = vehicle.state.value.snapshot


    /**
     * Says [text] in the assistant's voice language: Russian on the device with its clips,
     * any other language through the premium path, asking the server for audio only when
     * the Armenian clips do not cover the wording.
     */
    internal suspend fun speak(say: Say, text: String, expectsReply: Boolean): UtteranceNote {
        val language = assistant.voiceLanguage()
        return when (language) {
            // Only Russian text is rewritten for speech. Other languages go out as given.
            SpeechLanguage.RUSSIAN ->
                synthesizer.speakAndWait(
                    text = SpeechText.normalise(text),
                    language = SpeechLanguage.RUSSIAN,
                    composition = composed(say),
                )

            else -> {
                val composition = armenianComposed(language, say)
                // Server audio is requested only for wording the Armenian clips leave uncovered.
                synthesizer.speakPremium(
                    text = text,
                    language = language,
                    composition = composition,
                    output = assistant.serverVoice(
                        text = text,
                        language = language,
                        allowed = !armenianClips.covers(composition),
                    ),
                )
            }
        }.also { note ->
            Log.i("VoiceController", "speech (reply expected: $expectsReply): ${note.render()}")
        }
    }

    /**
     * One step of a free conversation: shows the reply, then speaks it in the step's
     * language, or the voice language when the step gives none. When nothing could be
     * spoken, a short line tells the user the answer is on the screen.
     */
    private suspend fun speakFreeStep(step: VoiceStep.Speak): VoiceEvent {
        val shown = rendered(step.say)
        // The reply is on screen before any speech, so it stays visible even when nothing can be
        // said.
        _ui.update { it.copy(aiReply = shown) }
        show(
            if (step.expectsReply) VoicePhase.CONFIRMING else VoicePhase.SPEAKING,
            line = shown,
            controls = step.expectsReply,
        )

        // The screen keeps the full reply, and only the cut text is spoken.
        val text = ReplyText.cut(shown)
        val framing = assistant.voiceLanguage()
        // The reply's language: the step's own when it gave one, otherwise the voice
        // language unless that is Russian.
        val reply = step.language
            ?: framing.takeUnless { framing == SpeechLanguage.RUSSIAN }

        // A non-Russian reply is spoken as written. A Russian one, or no reply language at all, is
        // normalised first.
        val spoken = if (reply != null && reply != SpeechLanguage.RUSSIAN) {
            text
        } else {
            SpeechText.normalise(text)
        }
        val clips = step.clips ?: (step.say as? Say.Words)
        val composition = when {
            // With a Russian voice language this branch never yields null, because freeClip always
            // returns a composition.
            framing == SpeechLanguage.RUSSIAN -> clips?.let(::composed) ?: freeClip(text)
            // Reached only with a non-Russian voice language, where reply is never null. Without
            // clips, the whole cut text is composed verbatim.
            reply != null -> armenianComposed(reply, clips ?: Say.Verbatim(text))
            else -> null
        }

        // A null reply means a Russian voice language and no language from the step, so speech
        // stays on the device.
        val note = if (reply == null) {
            synthesizer.speakAndWait(
                text = spoken,
                language = SpeechLanguage.RUSSIAN,
                composition = composition,
            )
        } else {
            // Server audio is only needed when no clip composition can say the reply.
            val needAudio = !(
                if (framing == SpeechLanguage.RUSSIAN) composition != null
                else armenianClips.covers(composition)
                )
            synthesizer.speakPremium(
                text = spoken.ifBlank { text },
                language = reply,
                composition = composition,
                output = assistant.serverVoice(
                    text = text,
                    language = reply,
                    allowed = needAudio,
                ),
            )
        }
        Log.i("VoiceController", "free speech: ${note.render()}")
        if (note.spoken) return VoiceEvent.Spoke(note)

        // A failure while saying the fallback line is swallowed. The event always carries the note
        // of the reply itself.
        val heard = say(Wording.VOICE_AI_ANSWER_ON_SCREEN)
        runCatching { speak(heard, rendered(heard), expectsReply = false) }
        return VoiceEvent.Spoke(note)
    }

    /**
     * Says the wait line for a conversation's slow step, or drops it when no audio
     * for it arrives in time.
     */
    private suspend fun speakWaitLine(say: Say) {
        val language = assistant.voiceLanguage()
        val text = rendered(say)
        // Russian, or wording the Armenian clips cover, needs no server audio and goes straight to
        // speak.
        if (language == SpeechLanguage.RUSSIAN ||
            armenianClips.covers(armenianComposed(language, say))
        ) {
            speak(say, text, expectsReply = false)
            return
        }

        // A null voice means the audio did not arrive in time. The line is dropped rather than
        // said late.
        val neural = assistant.waitLineVoice(text, language) ?: run {
            Log.i("VoiceController", "the wait line was dropped: no audio in time")
            return
        }
        // No composition is passed, because the clips were found not to cover this line.
        val note = synthesizer.speakPremium(text, language, null, neural)
        Log.i("VoiceController", "speech (reply expected: false): ${note.render()}")
    }

    /** Cancels the running session and its job, stops speech and dismisses. */
    internal fun stopSession() {
        // Both are nulled after cancelling, so a later stop finds nothing to cancel again.
        current?.cancel()
        current = null
        sessionJob?.cancel()
        sessionJob = null
        synthesizer.stop()
        dismiss()
    }

    /** Builds a recogniser and feeds it silence once, so the model is loaded before the press. */
    private fun warmRecogniser(handle: VoskModelHandle) {
        val started = SystemClock.uptimeMillis()
        // Without a recogniser the warm-up is skipped and nothing is logged.
        val recognizer = handle.recognizer(VoiceGrammar.vocabulary(VoiceLanguage.RUSSIAN), config) ?: return
        try {
            // 512 zero samples count as silence. Closing in finally frees the recogniser even if
            // feeding it throws.
            recognizer.accept(ShortArray(FRAME_SAMPLES), FRAME_SAMPLES)
            recognizer.finalText()
        } finally {
            recognizer.close()
        }
        Log.i(
            "VoiceController",
            "a first recogniser built and fed with the model, ahead of the press, in " +
                "${SystemClock.uptimeMillis() - started} ms",
        )
    }

    fun cancelArmenianHearing() {
        hearingFiles.cancel()
    }

    fun cancelSession() {
        // Read once, because current is volatile and may change between the checks.
        val run = current
        // Only a live run not yet cancelled gets the soft cancel: speech stops and CANCELLED is
        // shown, but current and the session job stay. A second press then finds the run cancelled
        // and falls through to a full stop and dismiss.
        if (run != null && !run.cancelled && sessionActive()) {
            run.cancel()
            synthesizer.stop()
            show(VoicePhase.CANCELLED)
            Log.i(
                "VoiceController",
                "session cancelled by a press, ${VoicePressClock.sinceMs()} ms after it",
            )
            return
        }
        stopSession()
    }

    // The debug hooks do nothing in this build.
    fun debugInjectAssistant(
        transcript: String,
        expectsReply: Boolean,
        delayMs: Int,
        reply: String?,
        language: String?,
    ) {
    }

    fun debugInjectReply(reply: String, language: String? = null) {
    }

    fun debugInjectTranscript(transcript: String) {
    }

    fun debugPremiumServer(url: String) {
    }

    fun debugSetup(enabled: Boolean) {
    }

    fun deleteArmenianHearing() {
        assistant.releaseEar()
        hearingFiles.delete()
    }

    fun diagnostics(): VoiceDiagnostics {
        val last = engines.last
        // A failure to read the clip facts reports null instead of failing the whole snapshot.
        val facts = runCatching { clipVoice.facts() }.getOrNull()
        val enabled = prefs.enabled
        val modelReady = models.modelDir() != null
        // Locale.ROOT keeps the lowercased state name the same whatever the device locale.
        val hearing = hearingFiles.state.value.javaClass.simpleName.lowercase(Locale.ROOT)
        val triggerKeyCode = prefs.triggerKeyCode
        val lastWheelKeySeen = prefs.lastWheelKeySeenOrNull
        val lines = journal.lines()
        val lastProbe = router.lastProbe
        val lastProbeAtSeconds = router.lastProbeAtSeconds
        return VoiceDiagnostics(
            enabled,
            modelReady,
            triggerKeyCode,
            lastWheelKeySeen,
            lines,
            lastProbe,
            lastProbeAtSeconds,
            last,
            facts,
            hearing,
        )
    }


    /** Re-surveys the speech engines (giving up after 10 s) before reporting the diagnostics. */
    suspend fun diagnosticsWithFreshSurvey(): VoiceDiagnostics {
        // A failed or timed-out survey is not reported. Diagnostics are returned either way.
        withTimeoutOrNull(SURVEY_FOR_DIAGNOSTICS_MS) {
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
        _ui.value = _ui.value.copy(commands = commandToggles())
    }

    fun setVoiceLanguage(language: SpeechLanguage) {
        prefs.voiceLanguage = language
        // The UI shows the language the assistant resolves, which may differ from the value just
        // stored.
        _ui.update { it.copy(language = assistant.voiceLanguage()) }
    }

    fun setWakeWord(on: Boolean) {
        prefs.wakeWord = on
        _ui.value = _ui.value.copy(wakeWordOn = on)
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

    /** One running session, so the trigger-idle edge can cancel exactly it. */
    internal class SessionRun(
        val dialogue: VoiceDialogue,
        val press: VoicePress,
        /** Floor ledger for this session; may be null. */
        val route: VoiceSessionRoute?,
        val watch: OwnCaptureWatch,
        /** The AI wrap-up driver; null when the session has no assistant. */
        val ai: AssistantSession? = null,
    ) {
        /**
         * Only cancel() writes this, and nothing resets it, so once true it stays true.
         */
        @Volatile var cancelled = false
            private set
        @Volatile var talk: Job? = null

        /** The exactly-once commit latch: the first commit sets it, a duplicate for the same press is dropped. */
        val committed = AtomicBoolean(false)

        /** Cancel this session, including any in-flight [talk] job. */
        fun cancel() {
            // The flag is set before the job is cancelled, so code reacting to that job's
            // cancellation already reads cancelled as true.
            cancelled = true
            talk?.cancel()
        }
    }

    /** True when the assistant's voice language is Russian. */
    private fun russianHeard(): Boolean = assistant.voiceLanguage() == SpeechLanguage.RUSSIAN

    /**
     * Durable-journal write, serialised behind the one-shot restore.
     */
    private suspend fun commitSaved() {
        // Saves wait on the one-shot restore, so none is written before it completes.
        journalRestored.await()
        journalStore.save { journal.lines() }
    }

    /**
     * The derived figures, computed on demand.
     */
    private fun freshDerived(): DerivedFigures {
        // Nothing is kept here; each call computes derived() again.
        return derived()
    }

    /** The vehicle snapshot, read on demand. */
    private fun freshSnapshot(): VehicleSnapshot? {
        // Nothing is kept here; each call reads snapshot() again.
        return snapshot()
    }

    /**
     * The held-button talk: runs the session, and a failure other than a cancel is logged and answered
     * with the not-understood line.
     */
    private suspend fun holdTalk(r: SessionRun, reply: String?) {
        // runCatching also catches cancellation, so the check below keeps a cancelled talk silent
        // rather than answering it.
        runCatching { runSession(r, reply) }.onFailure { t ->
            if (t !is CancellationException) {
                Log.w("VoiceController", "voice session failed", t)
                sayNotUnderstood()
            }
        }
    }

    /**
     * Surveys the engines once and journals the result, followed by the recording-set line when the
     * clip facts could be read.
     */
    private suspend fun journalSurvey() {
        // A thrown survey is treated like no survey.
        val survey = runCatching { engines.surveyOnce(nowSeconds()) }.getOrNull() ?: run {
            // Not journalled, so a later survey may try again.
            surveyJournalled.set(false)
            return
        }
        journalRestored.await()
        // Unreadable clip facts drop only the recording-set line; the survey line is still journalled.
        val clips = runCatching { clipVoice.facts() }.getOrNull()
        journal.add(survey.renderLine(clips))
        if (clips != null) journal.add(clips.renderLine(nowSeconds()))
        journalStore.save { journal.lines() }
    }

    /**
     * Takes the next debug reply in place of a heard utterance.
     */
    private suspend fun listenDebugReplies(): VoiceEvent.Heard =
        VoiceEvent.Heard(debugReplies.receive())

    /**
     * Races a live capture against a reply injected through [debugReplies]. Whichever
     * answer lands first is returned, and the other side is cancelled.
     */
    private suspend fun listenRace(
        run: SessionRun,
        model: VoskModelHandle,
        turn: ListenTurn,
    ): VoiceEvent = coroutineScope {
        val heard = async { capture(run, model, turn) }
        val injected = async { debugReplies.receive() }
        // When both sides are ready at once, select takes the first clause, so a live capture wins the
        // tie.
        select {
            heard.onAwait { event ->
                injected.cancel()
                event
            }
            // The capture is cancelled here, so the injected text stands in for speech.
            injected.onAwait { reply ->
                heard.cancel()
                Log.i("VoiceController", "debug reply taken: $reply")
                VoiceEvent.Heard(reply)
            }
        }
    }

    /**
     * Restores the car's default assistant. A failure is logged and reported as `false` instead of
     * being thrown.
     */
    private suspend fun restoreAssistantOutcome(): Boolean? =
        runCatching { restoreDefaultAssistant() }
            .onFailure { Log.w("VoiceController", "restoring the car's assistant failed", it) }
            .getOrDefault(false)

    private companion object {

        const val TAG = "VoiceController"

        /**
         * The token Vosk puts in results for words outside its vocabulary.
         */
        const val VOSK_UNKNOWN = "[unk]"

        const val DEBUG_REPLY_QUEUE = 4
        const val DEBUG_NOBODY = "[nobody]"

        /**
         * With FRAME_SAMPLES at 512, five frames is 2,560 samples between partial results.
         */
        const val PARTIAL_EVERY_FRAMES = 5

        const val CANCELLED_SHOWN_MS = 1500L

        const val DISMISS_MS = 4_000L

        const val SURVEY_FOR_DIAGNOSTICS_MS = 10_000L

        const val DEBUG_SETUP_WAIT_MS = 15_000L

        /** WAV header byte offsets. */
        const val WAV_FIRST_CHUNK = 12

        /**
         * Each RIFF chunk header is a 4-byte id followed by a 4-byte little-endian size; the 12
         * bytes before the first chunk are "RIFF", the file size and "WAVE".
         */
        const val WAV_CHUNK_HEAD = 8

        const val MILLIS_PER_SECOND = 1_000L

        /** Names shorter than this are too ambiguous to match on. */
        const val APP_WORD_MIN_LETTERS = 3

        /** How long to wait for the setup answer. */
        const val SETUP_ANSWER_WAIT_MS = 6_000L

        /** Fixed, user-surface TTS clips; each [Wording] carries its authored default text. */
        val FREE_CLIPS = listOf(
            Wording.VOICE_AI_CANNOT_SEARCH,
            Wording.VOICE_AI_DONT_KNOW,
            Wording.VOICE_AI_NO_CONNECTION,
            Wording.VOICE_AI_TRY_AGAIN,
        )

        const val FRAME_SAMPLES = 512

        /** A [Sayer] bound to a Russian-locale copy of the app's configuration. */
        private fun russianSayer(controller: VoiceController): Sayer {
            val russian =
                Configuration(controller.context.resources.configuration).apply { setLocale(Locale("ru")) }
            return Sayer(controller.context.createConfigurationContext(russian))
        }
    }
}
