package dev.landarex.voice

import android.content.Context
import android.os.Handler
import dev.landarex.assistant.AssistantController
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleWriter
import dev.landarex.cluster.ClusterController
import dev.landarex.core.text.Wording
import dev.landarex.core.voice.ArmenianPhrases
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceDialogue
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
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
    private val config: VoiceSessionConfig,
) {
    // The Armenian reply voice, built over the [clipVoice] fallback.
    private val armenianClips: ArmenianClipVoice by lazy {
        // Lazy delegates resolve on first read, so this can refer to clipVoice and engines even
        // though they are declared further down; eager initializers here would see them still
        // unset.
        ArmenianClipVoice(
            context,
            engines.tts,
            clipVoice,
            { ArmenianPhrases(context) },
            { wording -> wording.text(context) },
        )
    }

    // Bundled clips played verbatim, with the Russian voice behind them.
    private val clipVoice: ClipVoice by lazy {
        // The lambda defers building the Russian fallback, so the russian sayer is created only
        // when a clip is actually missing.
        ClipVoice(context, engines.tts, engines.replyTts) { RussianVoice(russian) }
    }

    // The Russian reply voice, built lazily.
    private val russian: Sayer by lazy { Sayer(context, SpeechLanguage.RUSSIAN) }

    // One sayer per speech language, built on demand.
    private val sayers = ConcurrentHashMap<SpeechLanguage, Sayer>()

    // Built lazily.
    private val engines: PlatformEngines by lazy { PlatformEngines(context) }

    /**
     * Shares the same PlatformEngines instance as the clip voices rather than opening a second
     * set.
     */
    private val synthesizer: LadderSynthesizer by lazy { LadderSynthesizer(context, engines) }

    private val mainHandler: Handler

    private val buttonRestore: VoiceButtonRestore

    /**
     * A coroutine Mutex is not reentrant, so a holder that locks it again suspends forever.
     */
    private val buttonRole = Mutex()

    private val debugSetupParked: MutableStateFlow<Boolean>

    private val surveyJournalled = AtomicBoolean()

    private val earcon: Earcon

    private val pressToTalk: VoicePressToTalk

    private val journal: VoiceJournal

    // Completed once the stored journal has been restored.
    private val journalRestored = CompletableDeferred<Unit>()

    private val _ui: MutableStateFlow<VoiceUiState>

    val ui: StateFlow<VoiceUiState>

    // The shared, warmed Vosk model.
    private val warmModel: WarmResource<VoskModelHandle>

    private val wake: WakeWordListener

    private val debugReplies: Channel<String>

    /**
     * Volatile gives cross-thread visibility only; a read-then-write on these fields is not
     * atomic.
     */
    @Volatile
    private var wasOffByLicence = false

    @Volatile
    private var debugSetupReplies = false

    @Volatile
    private var setupHearing: Job? = null

    @Volatile
    private var sessionJob: Job? = null

    @Volatile
    private var dialogue: VoiceDialogue? = null

    /** The open button-hold session's run-paths (null off a hearing session) — see [SessionRun]. */
    @Volatile
    private var current: SessionRun? = null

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

        val FREE_CLIPS = listOf(
            Wording.VOICE_AI_CANNOT_SEARCH,
            Wording.VOICE_AI_DONT_KNOW,
            Wording.VOICE_AI_NO_CONNECTION,
            Wording.VOICE_AI_TRY_AGAIN,
        )

        const val FRAME_SAMPLES = 512
    }

}
