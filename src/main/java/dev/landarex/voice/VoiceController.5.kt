package dev.landarex.voice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.util.Log
import dev.landarex.assistant.AssistantController
import dev.landarex.car.VehicleRepository
import dev.landarex.core.text.Say
import dev.landarex.core.voice.CaptureObservation
import dev.landarex.core.voice.Confidence
import dev.landarex.core.voice.ConfidenceBand
import dev.landarex.core.voice.InstalledApp
import dev.landarex.core.voice.ListenTurn
import dev.landarex.core.voice.VoiceAppLaunch
import dev.landarex.core.voice.VoiceDialogue
import dev.landarex.core.voice.VoiceEvent
import dev.landarex.core.voice.VoiceGrammar
import dev.landarex.core.voice.VoiceJournal
import dev.landarex.core.voice.VoiceNotStarted
import dev.landarex.core.voice.VoicePress
import dev.landarex.core.voice.VoiceSessionRecord
import dev.landarex.licence.LicenceGate
import dev.landarex.ui.text.Sayer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val TAG = "VoiceController"

/**
 * Engines, voices and the synthesizer are taken as Lazy, so none is built until a member that
 * needs it is first read.
 */
class VoiceController internal constructor(private val context: Context, private val vehicle: VehicleRepository, internal val assistant: AssistantController, private val scope: CoroutineScope, internal val prefs: VoicePrefs, private val gate: LicenceGate, enginesLazy: Lazy<PlatformEngines>, synthesizerLazy: Lazy<VoiceSynthesizer>, clipVoiceLazy: Lazy<ClipVoice>, armenianClipsLazy: Lazy<ArmenianClipVoice>, russianLazy: Lazy<Sayer>, internal val journal: VoiceJournal, internal val wake: WakeWordListener) {
    internal val _ui = MutableStateFlow(VoiceUiState())

    @Volatile internal var current: SessionRun? = null
    @Volatile internal var dialogue: VoiceDialogue? = null
    @Volatile private var sessionJob: Job? = null
    @Volatile private var setupHearing: Job? = null

    internal val surveyJournalled = AtomicBoolean(false)

    internal val engines: PlatformEngines by enginesLazy

    internal val clipVoice: ClipVoice by clipVoiceLazy

    private val russian: Sayer by russianLazy

    private val synthesizer: VoiceSynthesizer by synthesizerLazy

    private val armenianClips: ArmenianClipVoice by armenianClipsLazy

    /**
     * Voice needs both the user preference and the licence feature; either one off disables it.
     */
    internal val voiceOn: Boolean get() = prefs.enabled && gate.features.value.voice
    /**
     * The wake word can only be armed while voice itself is on.
     */
    private val wakeArmed: Boolean get() = voiceOn && prefs.wakeWord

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
        return heard.copy(hearing = hearing)
    }

    private suspend fun hold(run: SessionRun, injected: String?) {
        coroutineScope {
            // The whole exchange runs in this scope, so cancelling the session job ends all of it.
            converse(run, injected)
        }
    }

    private fun journalNotStarted(press: VoicePress, started: VoiceNotStarted, route: VoiceSessionRoute? = null) {
        val record = VoiceSessionRecord(
            at = nowSeconds(),
            heard = "",
            press = press,
            notStarted = started,
            routeNote = route?.note,
        )
        commit(listOf(record))
    }

    private fun journalSurveyOnce() {
        // compareAndSet lets exactly one caller through, even under concurrent calls, so the
        // survey is journalled once per controller.
        if (!surveyJournalled.compareAndSet(false, true)) return
        scope.launch { journalWakeLine(engines.survey()) }
    }

    internal fun journalWakeLine(s: String) {
        journal.add(s)
        Log.i(TAG, "journal: $s")
        // The line is in the in-memory journal at once; persisting happens later on the scope.
        scope.launch { journal.persist() }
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
            ),
            press,
            route,
            OwnCaptureWatch(context),
            assistant.sessionOpened(),
        )
        // Both fields point at the new run before its job starts.
        current = fresh
        dialogue = fresh.dialogue
        _ui.update { it.copy(wakeFailure = null, wakeFailureSticky = false, wakeFailureAt = null) }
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
    internal fun nowSeconds() = System.currentTimeMillis() / 1000L
}
