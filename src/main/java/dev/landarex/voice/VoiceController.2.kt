package dev.landarex.voice

import android.content.Context
import android.os.Handler
import android.os.Looper
import dev.landarex.assistant.AssistantController
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleWriter
import dev.landarex.cluster.ClusterController
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceJournal
import dev.landarex.core.voice.VoicePressToTalk
import dev.landarex.core.voice.VoiceSessionConfig
import dev.landarex.core.voice.WarmResource
import dev.landarex.hearing.HearingFilesStore
import dev.landarex.licence.LicenceGate
import dev.landarex.ui.text.Sayer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class VoiceController(
    private val context: Context,
    private val prefs: VoicePrefs,
    private val models: VoiceModelStore,
    private val vehicle: VehicleRepository,
    private val writer: VehicleWriter,
    private val figures: VoiceFiguresStore,
    private val router: VoiceSessionRouter,
    private val cluster: ClusterController,
    private val assistantDefault: AssistantDefaultPort,
    private val journalStore: VoiceJournalStore,
    private val scope: CoroutineScope,
    private val gate: LicenceGate,
    private val assistant: AssistantController,
    private val hearingFiles: HearingFilesStore,
) {
    private val config = VoiceSessionConfig()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both lambdas read their values on each call, so later changes to prefs.enabled or to whether
     * buttonRole is held are seen without rebuilding this.
     */
    private val buttonRestore = VoiceButtonRestore({ prefs.enabled }, { buttonRole.isLocked })
    private val buttonRole = Mutex()
    private val russian by lazy { Sayer(context, SpeechLanguage.RUSSIAN) }
    private val debugSetupParked = MutableStateFlow<String?>(null)
    private val sayers = ConcurrentHashMap<SpeechLanguage, Sayer>()
    private val engines by lazy { VoiceEngines(context) }
    private val synthesizer by lazy { SpeechSynthesizer(context) }
    private val clipVoice by lazy { ClipVoice(context) }
    private val armenianClips by lazy { ArmenianClips(context) }
    private val surveyJournalled = AtomicBoolean(false)
    private val earcon: Earcon = ToneEarcon()
    /**
     * The initial state is a snapshot taken at construction; the collectors in init keep
     * modelState, hearingFiles and wakeAvailable current after that.
     */
    private val _ui = MutableStateFlow(
        VoiceUiState(
            enabled = prefs.enabled,
            modelState = models.state.value,
            triggerKeyCode = prefs.triggerKeyCode,
            commands = commandToggles(),
            language = SpeechLanguage.RUSSIAN,
            wakeWord = prefs.wakeWord,
            russianVoice = prefs.russianVoice,
        )
    )
    val ui: StateFlow<VoiceUiState> = _ui.asStateFlow()

    // Loads the installed model to the end and warms the recogniser on it; no model directory, no handle.
    private val warmModel: WarmResource<VoskModelHandle> = WarmResource(scope) {
        val dir = models.modelDir() ?: return@WarmResource null
        loadToTheEnd { VoskModelHandle.load(dir)?.also { warmRecogniser(it) } }
    }
    /**
     * This must stay below warmModel, which is passed here by value and would still be null if
     * declared later.
     */
    private val wake = WakeWordListener(context, warmModel, scope, config, ::onWakeWord, ::onWakeError)
    private val pressToTalk = VoicePressToTalk()
    private val journal = VoiceJournal()
    private val journalRestored = CompletableDeferred<Unit>()
    /**
     * Holds up to four unread replies; a fifth send suspends until one is received.
     */
    private val debugReplies = Channel<String>(4)

    init {
        scope.launch {
            models.state.collect { state -> _ui.update { it.copy(modelState = state) } }
        }
        // Rebuild the journal from the stored sessions; journalRestored completes even when loading fails.
        scope.launch {
            try {
                journal.restore(journalStore.load())
            } finally {
                journalRestored.complete(Unit)
            }
        }
        assistant.setJournal { transcript, reply, provider ->
            journal.add(transcript, reply, provider)
        }
        assistant.cleanModels()
        cluster.setVoiceTriggerStore { prefs.triggerKeyCode }
        // The download, key filter and wake-word arming happen only if voice is on at
        // construction, and the wake word also needs prefs.wakeWord.
        if (voiceOn) {
            models.ensureDownloaded()
            armKeyFilter()
            if (prefs.wakeWord) wake.arm()
        }
        scope.launch {
            hearingFiles.state.collect { files -> _ui.update { it.copy(hearingFiles = files) } }
        }
        scope.launch {
            wake.available.collect { available -> _ui.update { it.copy(wakeAvailable = available) } }
        }
        // Mirror the licence's hearing-figures feature into the flag the voice core reads.
        scope.launch {
            // distinctUntilChanged writes hearingFigures only when the permission flips, not on
            // every feature update.
            gate.features
                .map { LicencePolicy.featureAllowed(it, LicencePolicy.VOICE_HEARING_FIGURES) }
                .distinctUntilChanged()
                .collect { hearingFigures = it }
        }
        // Follow the licence's external-assistant feature and re-check the voice button on each change.
        scope.launch {
            // The first emission also triggers a restore, and dropVoiceTab runs only when the
            // permission changes to allowed.
            gate.features
                .map { LicencePolicy.featureAllowed(it, LicencePolicy.EXTERNAL_ASSISTANT) }
                .distinctUntilChanged()
                .collect { allowed ->
                    if (allowed) assistantDefault.dropVoiceTab()
                    restoreVoiceButton()
                }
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
}
