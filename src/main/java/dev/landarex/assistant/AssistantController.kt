/*
 * Runs a voice assistant whose answers come from a licensed server brain, with fallbacks,
 * on-device Armenian hearing and app actions. Callers open a session with sessionOpened, pass each
 * spoken step to assist, and close with sessionEnded, which sends the talk off to be compressed
 * into the driver's book. Each server path first checks serverReady or premiumBrains, so a lapsed
 * licence, a missing token, an open circuit or no network ends in a fallback rather than a
 * request. The premium client, the circuit, the driver's book and the lazily built helpers are
 * shared by all paths. The screen state is a flow that only refresh rewrites, and it is refreshed
 * on settings changes and on each licence or feature emission.
 */
package dev.landarex.assistant

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.util.Log
import dev.landarex.R
import dev.landarex.car.VehicleRepository
import dev.landarex.cluster.ClusterController
import dev.landarex.core.ai.ActionOutcome
import dev.landarex.core.ai.AssistantCommand
import dev.landarex.core.ai.AssistantCommands
import dev.landarex.core.ai.AssistantDiagnostics
import dev.landarex.core.ai.AssistantFallback
import dev.landarex.core.ai.AssistantNote
import dev.landarex.core.ai.AssistantPath
import dev.landarex.core.ai.AssistantResult
import dev.landarex.core.ai.AssistantTool
import dev.landarex.core.ai.BrainPrompt
import dev.landarex.core.ai.BrainRequest
import dev.landarex.core.ai.BrainSchema
import dev.landarex.core.ai.CarSummary
import dev.landarex.core.ai.DriverBook
import dev.landarex.core.ai.Failures
import dev.landarex.core.ai.HeardLine
import dev.landarex.core.ai.ModelCleanup
import dev.landarex.core.ai.PlaceIndex
import dev.landarex.core.ai.PremiumApp
import dev.landarex.core.ai.PremiumAsks
import dev.landarex.core.ai.PremiumBrains
import dev.landarex.core.ai.PremiumCircuit
import dev.landarex.core.ai.PremiumOutcome
import dev.landarex.core.ai.PremiumReplyEar
import dev.landarex.core.ai.PremiumUtterance
import dev.landarex.core.ai.PremiumWire
import dev.landarex.core.ai.ProfileAsks
import dev.landarex.core.ai.ProfileField
import dev.landarex.core.ai.ProfileSetup
import dev.landarex.core.ai.ReplyText
import dev.landarex.core.ai.ResolvedAction
import dev.landarex.core.ai.ServerBrain
import dev.landarex.core.ai.TalkTurn
import dev.landarex.core.ai.WeatherCache
import dev.landarex.core.hearing.ArmenianHearing
import dev.landarex.core.hearing.ArmenianReader
import dev.landarex.core.hearing.HeardTable
import dev.landarex.core.licence.LicenceProtocol
import dev.landarex.core.net.ServerUrls
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.ArmenianPhrases
import dev.landarex.core.voice.AssistantHook
import dev.landarex.core.voice.AssistantRouting
import dev.landarex.core.voice.Fitment
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.SunroofPresence
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.core.voice.VoiceIntent
import dev.landarex.core.voice.VoiceLanguages
import dev.landarex.core.voice.VoiceStep
import dev.landarex.core.voice.WakeWord
import dev.landarex.hearing.ArmenianEar
import dev.landarex.hearing.EarAnswer
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.ui.text.Sayer
import dev.landarex.voice.ProfileHeard
import dev.landarex.voice.VoiceFiguresStore
import dev.landarex.voice.VoicePrefs
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZonedDateTime
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The assistant: the server brain, its voice, the places index, the tools
 * and the app actions behind one object.
 */
class AssistantController(
    private val context: Context,
    private val prefs: AssistantPrefs,
    private val voicePrefs: VoicePrefs,
    private val driverMemory: DriverMemory,
    private val vehicle: VehicleRepository,
    private val figures: VoiceFiguresStore,
    internal val cluster: ClusterController,
    private val gate: LicenceGate,
    private val licence: LicenceManager,
    private val scope: CoroutineScope,
    private val ear: ArmenianEar,
) {
    @Volatile private var debugSummary: String? = null

    /**
     * A Sayer bound to a copy of the configuration with a Russian locale, so lines come out in
     * Russian whatever the device locale is. It is used to match the server's no-connection reply
     * and is handed to the tools.
     */
    private val russian by lazy {
        val conf = Configuration(context.resources.configuration)
        conf.setLocale(Locale("ru"))
        Sayer(context.createConfigurationContext(conf))
    }

    private val weatherCache = WeatherCache()

    /** Where the assistant's journal lines go; silent until someone sets it. */
    @Volatile var journal: (String) -> Unit = {}

    /**
     * The base address and the token are passed as lambdas, so each request reads them afresh. The
     * token is null once the licence is no longer valid.
     */
    internal val premiumClient: PremiumHttpClient by lazy {
        PremiumHttpClient(
            { premiumBase() }, { premiumToken() },
            LicenceProtocol.userAgent("1.1.30", 47),
        )
    }
    /**
     * The one circuit is shared by the brain gate, every PremiumUtterance and every
     * PremiumReplyEar, so failures one path records also make premiumBrains return null for the
     * others.
     */
    private val premiumCircuit = PremiumCircuit()

    /**
     * Gets a zoned wall clock for prompts and elapsedRealtime as a monotonic clock, both as
     * lambdas read at call time.
     */
    private val serverBrain: ServerBrain by lazy {
        ServerBrain(
            premiumClient,
            PremiumApp("1.1.30", 47),
            { ZonedDateTime.now() },
            { SystemClock.elapsedRealtime() },
        )
    }

    private val serverVoice: ServerVoice by lazy {
        // The Russian voice preference is read through a lambda, so a change applies to the next
        // prepared clip.
        ServerVoice(premiumClient) { voicePrefs.russianVoice }
    }

    /**
     * This property, armenianPhrases and profileAsks each read and parse the same asset on their
     * own first use. Each is null when the file can't be read.
     */
    val premiumAsks: PremiumAsks? by lazy {
        readAsset(PREMIUM_ASKS_ASSET)?.let(PremiumAsks::parse)
    }

    /** Null when the asset can't be read. */
    val armenianPhrases: ArmenianPhrases? by lazy {
        readAsset(PREMIUM_ASKS_ASSET)?.let(ArmenianPhrases::parse)
    }

    val profileAsks: ProfileAsks? by lazy {
        readAsset(PREMIUM_ASKS_ASSET)?.let(ProfileAsks::parse)
    }

    /** The server's brain: only with a licence, a token and a closed circuit. */
    private val premiumBrains = PremiumBrains {
        // The three checks run each time the lambda runs. Cheap licence flag first, then the
        // circuit against the monotonic clock, then the token. Any one failing yields null, and
        // callers treat null as "no server".
        serverBrain.takeIf {
            premiumLicensed() && !premiumCircuit.skipping(SystemClock.elapsedRealtime()) && premiumToken() != null
        }
    }

    /** The places index: loads the file on first use, and only then. */
    val places: PlaceIndex by lazy {
        // readAsset returns null for an unreadable file, and that null goes straight to the
        // parser.
        PlaceIndex.parse(readAsset(PLACES_ASSET))
    }

    private val tools by lazy {
        // The snapshot, figures and places are passed as lambdas, so tools see current car state,
        // and the places index stays unloaded until a tool asks for it.
        AppToolRunner(context, { vehicle.state.value.snapshot }, { figures.current }, { places }, russian::of, weatherCache)
    }

    private val actions by lazy {
        // The cluster's answer is turned into words: an enum name such as A_B becomes "a b".
        AssistantActions(
            context, prefs,
            { places }, { tools.carPosition() },
            { s -> cluster.keepNavigatorAfterOutsideIntent(s).name.lowercase().replace('_', ' ') },
            { Log.i(TAG, "action: $it") },
        )
    }

    /**
     * Only refresh writes this flow; readers get the read-only view below.
     */
    private val _ui = MutableStateFlow(AssistantUi())

    /** The live screen. */
    val ui: StateFlow<AssistantUi> = _ui.asStateFlow()

    val hook: AssistantHook =
        object : AssistantHook {
            // Offered only with voice enabled and the premium feature on.
            override fun available() = voicePrefs.enabled && premiumLicensed()
            // A complaint about the assistant is answered by the assistant —
            // only while its server is reachable.
            override fun claims(transcript: String) = AssistantRouting.complaint(transcript) && serverReady()
        }

    @Volatile private var deadlineScale = 1

    /** The asset's text, or null when it can't be read. */
    private fun readAsset(name: String): String? = try {
        // Reads the whole asset as UTF-8. Catching Throwable turns a missing file or any read
        // error into null.
        context.assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (_: Throwable) {
        null
    }

    init {
        // One refresh at start on the IO dispatcher, then another on each emission of the licence
        // status or the feature gate. The last collector hands the driver's book the current
        // licence id, or null when there are no claims.
        scope.launch(Dispatchers.IO) { refresh() }
        scope.launch { licence.status.collect { refresh() } }
        scope.launch { gate.features.collect { refresh() } }
        scope.launch { licence.status.collect { driver.licenceSeen(it.validity.claimsOrNull?.licenceId) } }
    }

    private val armenianReader by lazy {
        // Null when the command table asset can't be read; hearHere then reports "no table".
        val table = readAsset(HY_COMMANDS_ASSET)?.let(HeardTable::parse)
        table?.let { ArmenianReader(it, asks = premiumAsks) }
    }

    /** Settings changed. A null key keeps the stored one. */
    fun setYandex(clientId: String, key: String?) {
        prefs.yandexClientId = clientId
        // Only a non-null key overwrites the stored one; the client id is always written.
        key?.let { prefs.yandexKey = it }
        scope.launch(Dispatchers.IO) { refresh() }
    }

    fun setYoutubeKey(key: String) {
        prefs.youtubeKey = key
        scope.launch(Dispatchers.IO) { refresh() }
    }

    /** The server address is fixed; this setter does nothing. */
    fun setPremiumServer(url: String) {}

    /**
     * The arguments are positional and must follow AssistantUi's constructor order. The last one
     * is always an empty string, whatever the stored address is.
     */
    internal fun refresh() {
        _ui.update {
            it.copy(
                prefs.yandexClientId,
                prefs.yandexKey.isNotEmpty(),
                prefs.youtubeKey.isNotEmpty(),
                gate.features.value.premiumAssistant,
                // The stored server address is not shown.
                prefs.premiumServer.let { "" },
            )
        }
    }

    internal val driver: DriverBook get() = driverMemory.book

    private fun commandSwitches(): Map<VoiceCommand, Boolean> {
        // Every command gets an entry, so a disabled one appears as false rather than being
        // absent.
        val enabled = voicePrefs.enabledVoiceCommands()
        return VoiceCommand.entries.associateWith { command -> command in enabled }
    }

    /** Drops the roof commands for a roof or shade the car doesn't have. */
    private fun fitted(commands: List<AssistantCommand>): List<AssistantCommand> {
        // One snapshot serves the whole filter. A roof or shade command survives only when
        // presence is FITTED, so an unknown fitment drops it too.
        val snapshot = vehicle.state.value.snapshot
        return commands.filter {
            when (it.intent) {
                VoiceIntent.SUNROOF_OPEN, VoiceIntent.SUNROOF_CLOSE ->
                    SunroofPresence.INSTANCE.sunroof(snapshot) == Fitment.FITTED
                VoiceIntent.SUNSHADE_OPEN, VoiceIntent.SUNSHADE_CLOSE, VoiceIntent.SUNSHADE_STOP ->
                    SunroofPresence.INSTANCE.sunshade(snapshot) == Fitment.FITTED
                else -> true
            }
        }
    }

    /**
     * The talk's end: its compressed line, fetched in the background and kept
     * in the driver's book when one comes back.
     */
    private fun compressLater(talk: List<TalkTurn>) {
        // Skips when there is nothing to compress, no driver turn, no brain or no network.
        if (talk.isEmpty() || driver.forTurn() == null || premiumBrains.brain() == null || !online()) return
        scope.launch(Dispatchers.IO) {
            val answer = try {
                // Capped at 10 seconds; a timeout gives null, as does any other failure caught
                // below.
                withTimeoutOrNull(10_000L) { premiumClient.compress(PremiumWire.compressRequest(talk)) }
            } catch (e: CancellationException) {
                // Rethrown so cancelling the scope stops the job instead of logging it as a
                // failure.
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "compress failed: ${e.javaClass.simpleName}")
                null
            }
            val line = PremiumWire.readCompress(answer)
            // The driver check is repeated because the book may have changed while the request was
            // out.
            if (line != null && driver.forTurn() != null) driver.addLine(line)
            Log.i(TAG, "compress: ${if (line == null) "no line" else "one line"}")
        }
    }

    private fun scaled(ms: Long): Long = ms

    private suspend fun heardLines(heard: ProfileHeard): List<HeardLine>? {
        // A transcript becomes one line tagged with the current voice language; without one, the
        // raw samples go to the server's ear.
        heard.transcript?.let { return listOf(HeardLine(voiceLanguage().wire, it)) }
        return PremiumReplyEar(premiumClient, premiumCircuit) { SystemClock.elapsedRealtime() }.hear(heard.samples)
    }

    private fun inLanguage(language: SpeechLanguage): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language.wire))
        return context.createConfigurationContext(configuration)
    }

    /** Whether the active network reaches the internet; false on any error. */
    private fun online(): Boolean = runCatching {
        // The !! throws if the service is missing, and runCatching turns that, like any other
        // error, into false.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }.getOrDefault(false)

    private fun premiumBase(): String {
        prefs.premiumServer
        return ServerUrls.of("assistant", "https://assistant.example")
    }

    private fun premiumLicensed(): Boolean = gate.features.value.premiumAssistant

    private fun premiumResult(
        session: AssistantSession,
        answered: PremiumOutcome.Answered,
        onHeard: (String) -> Unit,
    ): AssistantResult {
        // Clears the injected text so the next turn does not reuse it, then keeps what the server
        // asked to remember and appends the turn to the talk that sessionEnded compresses.
        session.injected = null
        answered.outcome.remember?.let { session.remember(it) }
        session.talk.add(answered.outcome)
        return when (val result = answered.outcome.result) {
            is AssistantResult.Reply -> {
                val wire = result.language?.wire
                // Reports the heard line in the reply's language. With no reply language, only a
                // line whose language is also null matches.
                answered.heard.firstOrNull { it.lang == wire }?.let { onHeard(it.text) }
                // The server's "no connection" line is replaced by the local one.
                val noConnection = ReplyText.comparable(russian.of(say(Wording.VOICE_AI_NO_CONNECTION)))
                if (ReplyText.comparable(result.text) == noConnection) {
                    result.copy(clips = say(Wording.VOICE_AI_NO_CONNECTION))
                } else {
                    result
                }
            }
            is AssistantResult.Acted -> result.copy(resolved = actions.resolve(result.action))
            else -> result
        }
    }

    private fun premiumSchema(): BrainSchema =
        BrainSchema(fitted(AssistantCommands.premium(commandSwitches())), AssistantTool.entries, actions.available())

    private fun premiumToken(): String? = licence.tokenWhileValid()

    private suspend fun premiumTurn(
        session: AssistantSession,
        assist: VoiceStep.Assist,
        note: AssistantNote,
        startedAt: Long,
        onHeard: (String) -> Unit,
    ): PremiumOutcome {
        // With no brain this turn fails as SERVER before any request is built.
        val brain = premiumBrains.brain() ?: return PremiumOutcome.Failed(AssistantFallback.SERVER)
        val utterance = PremiumUtterance(
            brain, premiumClient, tools, premiumCircuit,
            scaled(15_000L), scaled(4_000L), { voiceLanguage().wire }, { SystemClock.elapsedRealtime() },
        )
        val carSummary = CarSummary.build(vehicle.state.value, figures.current)
        return utterance.run(
            session.audio, session.injected,
            { words, lines ->
                val said = WakeWord.stripLeading(words.trim()).takeIf { it.isNotBlank() }
                said?.let {
                    onHeard(it)
                    BrainRequest(
                        it, carSummary, BrainPrompt.clockText(LocalDateTime.now()), premiumSchema(),
                        session.history.toList(),
                        heard = lines,
                        language = voiceLanguage(),
                        driver = driver.forTurn(),
                        onSaved = if (driver.forTurn() != null) this::rememberSaid else null,
                    )
                }
            },
            note, startedAt, assist.declined,
        )
    }

    private suspend fun replyHeardHere(session: AssistantSession): List<HeardLine>? {
        if (!hearsHere()) return null
        // Blank or missing readings count as nothing heard.
        val reading = hearHere(session)?.reading?.takeIf { it.isNotBlank() } ?: return null
        return listOf(HeardLine(SpeechLanguage.ARMENIAN.wire, reading))
    }

    private suspend fun replyHeardThere(session: AssistantSession): List<HeardLine>? {
        if (premiumBrains.brain() == null) return null
        // When Armenian can be heard on the device and there is no network, the server is skipped
        // so hearReply falls through to the local reading.
        if (hearsHere() && !online()) return null
        return PremiumReplyEar(premiumClient, premiumCircuit) { SystemClock.elapsedRealtime() }.hear(session.audio)
    }

    private fun serverReady(): Boolean = online() && premiumBrains.brain() != null

    private suspend fun utterance(
        session: AssistantSession,
        assist: VoiceStep.Assist,
        speak: suspend (Say) -> Unit,
        onHeard: (String) -> Unit,
    ): AssistantResult {
        // Timed from the end of speech when the session recorded it (a value above zero), else
        // from now.
        val startedAt = session.endOfSpeechAt.takeIf { it > 0L } ?: SystemClock.elapsedRealtime()
        val note = AssistantNote(AssistantPath.ASSISTANT)

        // Marks a copy of the note as a fallback with its reason, keeping the note's other fields.
        fun fallback(reason: AssistantFallback, logged: AssistantNote = note) =
            AssistantResult.Fallback(reason, logged.copy(path = AssistantPath.FALLBACK, fallback = reason))

        if (!serverReady()) return fallback(AssistantFallback.SERVER)
        val waitLine = scope.async {
            // Speaks "one moment" 1200 ms after startedAt. If speech ended 300 ms ago it waits 900
            // ms; past 1200 ms the delay is negative and the line starts at once.
            delay(1_200L - (SystemClock.elapsedRealtime() - startedAt))
            speak(say(Wording.VOICE_AI_ONE_MOMENT))
        }
        return try {
            when (val outcome = premiumTurn(session, assist, note, startedAt, onHeard)) {
                is PremiumOutcome.Answered -> premiumResult(session, outcome, onHeard)
                is PremiumOutcome.Failed -> {
                    Log.i(TAG, "premium: failed (${outcome.reason.code})")
                    // A capped outcome gets the limit line spoken before returning.
                    if (outcome.capped) {
                        // A wait line that is still early is dropped; one under way finishes first.
                        if (waitLine.isActive && SystemClock.elapsedRealtime() - startedAt < 1200L) waitLine.cancel()
                        waitLine.join()
                        speak(say(Wording.VOICE_AI_LIMIT_REACHED))
                    }
                    val failure = outcome.failure?.let { " ($it)" }
                    // The failure detail is appended in parentheses: reason code "c" with failure
                    // "f" gives "c (f)".
                    fallback(outcome.reason, note.copy(premiumFailed = outcome.reason.code + (failure ?: "")))
                }
            }
        } catch (e: Throwable) {
            // Cancellation passes through; every other error becomes a BRAIN_FAILED fallback with
            // a description of the error.
            if (e is CancellationException) throw e
            Log.w(TAG, "the assistant failed", e)
            fallback(AssistantFallback.BRAIN_FAILED, note.copy(failure = Failures.describe(e)))
        } finally {
            // The same rule applies on every exit, answered ones included. join makes sure no wait
            // line is still speaking after this returns.
            if (waitLine.isActive && SystemClock.elapsedRealtime() - startedAt < 1200L) waitLine.cancel()
            waitLine.join()
        }
    }

    suspend fun assist(
        session: AssistantSession,
        assist: VoiceStep.Assist,
        speak: suspend (Say) -> Unit,
        onHeard: (String) -> Unit = {},
    ): AssistantResult {
        val result = utterance(session, assist, speak, onHeard)
        // Every result is logged with its rendered note, fallbacks included.
        Log.i(TAG, "assistant: ${result.note.render()}")
        return result
    }

    fun canHearProfile(): Boolean = serverReady()

    /** Removes the local model's files once; the result goes to the journal. */
    fun cleanModels() {
        // The flag is set only when the cleanup reports done, so an unfinished or failed run is
        // tried again on the next call.
        if (prefs.modelsCleaned) return
        scope.launch(Dispatchers.IO) {
            // An exception is logged and ends the job without a journal line or a flag change.
            val result = runCatching { ModelCleanup(context.filesDir).run() }
                .onFailure { Log.w(TAG, "cleaning the local model's files failed", it) }
                .getOrNull() ?: return@launch
            result.line()?.let { journal(it) }
            if (result.done) prefs.modelsCleaned = true
        }
    }

    fun debugDeadlineScale(percent: Int) {}

    fun debugCarSummary(summary: String?) {}

    fun debugAssumeAppsInstalled(on: Boolean) {}

    /**
     * The YouTube quota is counted for today's ISO date string.
     */
    fun diagnostics(journalLines: List<String>): AssistantDiagnostics =
        AssistantDiagnostics(
            premiumLicensed(),
            prefs.modelsCleaned,
            prefs.yandexClientId.isNotEmpty() && prefs.yandexKey.isNotEmpty(),
            prefs.youtubeKey.isNotEmpty(),
            prefs.youtubeQuota.countToday(LocalDate.now().toString()),
            journalLines,
        )

    /** The on-device Armenian reading; null when the voice language isn't Armenian. */
    suspend fun hearHere(session: AssistantSession): ArmenianHearing? {
        // Outside Armenian nothing is attempted and the result is null rather than a failure.
        if (voiceLanguage() != SpeechLanguage.ARMENIAN) return null
        return try {
            withContext(Dispatchers.IO) {
                val reader = armenianReader ?: return@withContext ArmenianHearing.failed("no table")
                val audio = session.audio ?: return@withContext ArmenianHearing.failed("no audio")
                // A blank transcript is a failure that still carries the time taken; otherwise the
                // table reads the text.
                when (val answer = ear.hear(audio)) {
                    is EarAnswer.Heard ->
                        if (answer.text.isBlank()) {
                            ArmenianHearing.failed("nothing heard", answer.ms)
                        } else {
                            reader.read(answer.text, answer.ms)
                        }
                    is EarAnswer.Failed -> ArmenianHearing.failed(answer.reason, answer.ms)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception becomes a failed hearing with its description.
            ArmenianHearing.failed(Failures.describe(e))
        }
    }

    /**
     * The server's reading is tried first; the on-device one only when the server gives null.
     */
    suspend fun hearReply(session: AssistantSession): List<HeardLine>? =
        replyHeardThere(session) ?: replyHeardHere(session)

    /**
     * Needs both the Armenian voice language and a ready ear.
     */
    fun hearsHere(): Boolean = voiceLanguage() == SpeechLanguage.ARMENIAN && ear.ready

    /**
     * The context is built once; the label lambda can then be reused. Only "married" maps to the
     * married label, and any other value, empty included, gets the single label.
     */
    fun maritalLabel(language: SpeechLanguage): (String) -> String {
        val languageContext = inLanguage(language)
        return { value ->
            languageContext.getString(
                if (value == "married") R.string.s_voice_memory_married else R.string.s_voice_memory_single,
            )
        }
    }

    /**
     * Resolved in the current voice language, not the device locale.
     */
    fun notUnderstood(): String = Sayer(inLanguage(voiceLanguage())).of(say(Wording.VOICE_FAIL_NO_MATCH))

    suspend fun perform(action: ResolvedAction): ActionOutcome =
        runCatching { actions.perform(action) }
            .getOrElse { if (it is CancellationException) throw it; ActionOutcome(false, null, "failed: ${it.javaClass.simpleName}") }

    /**
     * Null when nothing could be heard; otherwise the heard lines are judged as yes or no.
     */
    suspend fun profileIntro(heard: ProfileHeard): Boolean? =
        heardLines(heard)?.let { ProfileSetup.yesOrNo(it, premiumAsks) }

    /** One profile answer, understood by the server's brain. */
    suspend fun profileValue(field: ProfileField, heard: ProfileHeard): ProfileHearing {
        val language = voiceLanguage()
        // Either no phrases for the language or no server brain means not understood.
        val tongue = profileAsks?.of(language) ?: return ProfileHearing.NotUnderstood
        val brain = premiumBrains.brain() ?: return ProfileHearing.NotUnderstood
        val carSummary = CarSummary.build(vehicle.state.value, figures.current)
        var value: String? = null
        var skipped = false
        val utterance = PremiumUtterance(
            brain, premiumClient, tools, premiumCircuit,
            monotonicMs = { SystemClock.elapsedRealtime() },
        )
        utterance.run(
            heard.samples, heard.transcript,
            { words, lines ->
                if (tongue.skips(words) || lines.any { tongue.skips(it.text) }) {
                    skipped = true
                    null
                } else {
                    BrainRequest(
                        words, carSummary, BrainPrompt.clockText(LocalDateTime.now()), premiumSchema(),
                        heard = lines,
                        language = language,
                        driver = driver.forTurn(),
                        profileAsk = field,
                        onSaved = { said, raw ->
                            if (said == field) value = raw
                            ""
                        },
                    )
                }
            },
            AssistantNote(AssistantPath.ASSISTANT),
            SystemClock.elapsedRealtime(),
        )
        // A skip wins over a value; no saved value means not understood.
        if (skipped) return ProfileHearing.Skip
        return value?.let { ProfileHearing.Value(it) } ?: ProfileHearing.NotUnderstood
    }

    internal fun rememberSaid(field: ProfileField, said: String): String {
        val language = voiceLanguage()
        // A null from the book means the value was not accepted, so the not-understood line is
        // returned instead.
        var kept = driver.keep(field, said) ?: return notUnderstood()
        Log.i(TAG, "remembered: ${field.wire}")
        // Marital values are shown as labels in the voice language before being said back.
        if (field == ProfileField.MARITAL) kept = maritalLabel(language)(kept)
        // Without phrases for the language, the kept value is returned as is.
        return profileAsks?.of(language)?.saidBack(kept) ?: kept
    }

    fun releaseEar() {
        ear.release()
    }

    suspend fun serverVoice(text: String, language: SpeechLanguage, allowed: Boolean) =
        if (allowed && serverReady()) serverVoice.prepare(text, language) else ServerVoice.Absent

    fun sessionEnded(session: AssistantSession? = null) {
        // Only a given session's talk is compressed, but the ear is told the session ended either
        // way.
        session?.talk?.turns()?.let { compressLater(it) }
        ear.sessionEnded()
    }

    fun sessionOpened(): AssistantSession {
        val hearsHere = hearsHere()
        // The ear is opened only when Armenian is heard on the device, matching sessionEnded's
        // close.
        if (hearsHere) ear.sessionOpened()
        // The session is flagged when either the server assistant or the on-device ear can serve
        // it.
        return AssistantSession(hook.available() || hearsHere)
    }

    fun voiceLanguage(): SpeechLanguage =
        VoiceLanguages.effective(voicePrefs.voiceLanguage, premiumLicensed())

    suspend fun waitLineVoice(text: String, language: SpeechLanguage) =
        if (serverReady()) serverVoice.prepareWithin(1500L, text, language) else ServerVoice.Absent

    private companion object {
        const val TAG = "Assistant"
        /**
         * Asset paths are relative to the app's assets folder.
         */
        const val PLACES_ASSET = "ai/places-ru.tsv"
        const val PREMIUM_ASKS_ASSET = "ai/premium-asks.json"
        const val HY_COMMANDS_ASSET = "ai/hy-commands-1.json"
        const val MAX_DEADLINE_SCALE = 5
    }
}
