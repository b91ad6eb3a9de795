package dev.landarex.voice

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log

import dev.landarex.core.voice.EngineFacts
import dev.landarex.core.voice.EngineSurvey
import dev.landarex.core.voice.LanguageAnswer
import dev.landarex.core.voice.OutputAttempt
import dev.landarex.core.voice.OutputCandidate
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.SpeechTiming
import dev.landarex.core.voice.SurveyOnce
import dev.landarex.core.voice.SurveyProgress
import dev.landarex.core.voice.UtteranceEnd

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Every text-to-speech engine installed on the device, bound and measured.
 *
 * Engines are bound once and kept; a survey asks each bound engine what it
 * answers for the surveyed languages, and speech goes only through the engine
 * an output candidate names.
 */
class PlatformEngines(context: Context) {

    /** One bound engine: the live binding and its callback surface, built once. */
    private inner class Engine(
        val packageName: String,
        val label: String,
    ) {
        @Volatile
        var tts: TextToSpeech? = null
        @Volatile
        var bound = false

        /** The single route for this binding's utterances; it speaks through whatever [tts] holds at the time. */
        val waiter = UtteranceWaiter(
            object : UtteranceEngine {
                override fun speak(text: String, utteranceId: String): Boolean {
                    // Reads tts at call time. After shutdown it is null and nothing is spoken.
                    val handle = tts ?: return false
                    // QUEUE_FLUSH drops anything already queued on this engine. A throwing call
                    // counts as ERROR, so the speak is reported as failed.
                    val code = runCatching { handle.speak(text, TextToSpeech.QUEUE_FLUSH, Bundle(), utteranceId) }
                        .getOrDefault(TextToSpeech.ERROR)
                    return code == TextToSpeech.SUCCESS
                }

                override fun stop() {
                    runCatching { tts?.stop() }
                }
            },
            { text -> SpeechTiming.safetyTimeoutMs(text) },
        )

        /**
         * Forwards the engine's utterance callbacks to [waiter].
         *
         * · [onStart]   — the utterance started.
         * · [onDone]    — the engine finished speaking: [UtteranceEnd.DONE].
         * · [onStop]    — the text was cut short: [UtteranceEnd.STOPPED].
         * · [onError]   — the engine failed the text: [UtteranceEnd.ERROR],
         *     with the error code when the engine gives one.
         */
        val progress = object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) = waiter.started(utteranceId)
            override fun onDone(utteranceId: String?) = waiter.finished(utteranceId, UtteranceEnd.DONE)
            // Interrupted or not, a stop settles the utterance as STOPPED.
            override fun onStop(utteranceId: String?, interrupted: Boolean) =
                waiter.finished(utteranceId, UtteranceEnd.STOPPED)

            // This overload is abstract in the listener, so it must be overridden. It settles the
            // utterance the same as the coded one.
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) = waiter.finished(utteranceId, UtteranceEnd.ERROR)
            override fun onError(utteranceId: String?, errorCode: Int) =
                waiter.finished(utteranceId, UtteranceEnd.ERROR, errorCode)
        }

        /** What this engine answers for one language. No extrapolation. */
        fun answer(language: SpeechLanguage): LanguageAnswer {
            // An unbound engine, or a throwing query, gives a null availability rather than a
            // guess.
            val handle = tts.takeIf { bound } ?: return LanguageAnswer(null)
            val availability = runCatching { handle.isLanguageAvailable(SpeechAudio.localeOf(language)) }
                .getOrNull()
            return LanguageAnswer(availability)
        }

        fun facts(): EngineFacts =
            EngineFacts(
                packageName = packageName,
                label = label,
                bound = bound,
                answers = SpeechLanguage.SURVEYED.associateWith { answer(it) },
            )
    }

    private val appContext = context.applicationContext
    private val engines = ConcurrentHashMap<String, Engine>()
    /**
     * Surveys never overlap, so one Engine is never bound twice at once. Within one survey each
     * package gets exactly one launch.
     */
    private val surveying = Mutex()

    @Volatile
    var last: EngineSurvey? = null
        private set

    /**
     * Engine packages that answer [TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE],
     * one entry per package.
     */
    private fun installed(): List<Pair<String, String>> = runCatching {
        val pm = appContext.packageManager
        val hits = pm.queryIntentServices(Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), PackageManager.MATCH_DEFAULT_ONLY)
        hits.mapNotNull { info ->
            val service = info.serviceInfo ?: return@mapNotNull null
            // distinctBy keeps the first label seen for each package.
            service.packageName to info.loadLabel(pm).toString()
        }.distinctBy { it.first }
    }.getOrDefault(emptyList())

    /**
     * Bind one engine and wait for the binding to come up. The engine keeps the
     * binding only if it came up in time; otherwise it is shut down again.
     */
    private suspend fun bind(engine: Engine) {
        val ready = CompletableDeferred<Boolean>()
        var created: TextToSpeech? = null
        var kept = false
        try {
            // Only construction runs on Main. The await below sits outside this block, so Main is
            // free to deliver the init callback while the bind waits.
            withContext(Dispatchers.Main) {
                created = runCatching {
                    TextToSpeech(appContext, { status -> ready.complete(status == TextToSpeech.SUCCESS) }, engine.packageName)
                }.getOrNull()
            }
            val speech = created ?: return
            // A timeout counts the same as a failed init: the handle is dropped and the engine
            // stays unbound.
            val ok = withTimeoutOrNull(BIND_WAIT_MS) { ready.await() } ?: false
            if (ok) {
                // The listener is attached before the engine is published, so no utterance can
                // finish without reaching the waiter.
                runCatching { speech.setOnUtteranceProgressListener(engine.progress) }
                runCatching { speech.setAudioAttributes(SpeechAudio.attributes) }
                // Set tts before bound: readers check bound and then read tts, so they never see
                // bound with no handle.
                engine.tts = speech
                engine.bound = true
                kept = true
                return
            }
            Log.w(TAG, "engine ${engine.packageName} did not bind within $BIND_WAIT_MS ms")
        } finally {
            // This also runs when the survey cap cancels this bind, so a handle that comes up late
            // or never is shut down and not leaked.
            if (!kept) {
                runCatching { created?.shutdown() }
            }
        }
    }

    /**
     * The answer for a reply: the last survey when there is one, otherwise
     * whatever [SurveyOnce] gives for this language.
     */
    suspend fun surveyForReply(l: Long, language: SpeechLanguage): EngineSurvey =
        last ?: once.forReply(l, language)

    /** The current answer, surveying only when there is none yet. */
    suspend fun surveyOnce(l: Long): EngineSurvey = last ?: once.await(l)

    private val surveyScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Surveys started through once run in this scope and outlive the caller. SupervisorJob keeps
     * one failed survey from cancelling the scope.
     */
    private val once = SurveyOnce(surveyScope) { requested, progress -> survey(requested, progress) }

    /**
     * Survey every installed engine, bind it, and ask what it answers. Engines
     * bind in parallel under [SURVEY_CAP_MS]; [progress] grows as each engine
     * is measured rather than after the last of them is.
     */
    suspend fun survey(l: Long, progress: (SurveyProgress) -> Unit = {}): EngineSurvey = surveying.withLock {
        val candidates = installed()
        // The system default engine, used when no bound engine names one.
        val systemDefault = runCatching {
            Settings.Secure.getString(appContext.contentResolver, "tts_default_synth")
        }.getOrNull()?.takeIf { it.isNotBlank() }
        var progressSoFar = SurveyProgress(l, systemDefault, candidates.map { it.first })
        val resultsLock = Any()
        progress(progressSoFar)

        val results = ConcurrentHashMap<String, EngineFacts>()
        val completed = withTimeoutOrNull(SURVEY_CAP_MS) {
            coroutineScope {
                candidates.forEach { (packageName, label) ->
                    launch {
                        // Engines persist across surveys. Only those still unbound are bound
                        // again.
                        val engine = engines.getOrPut(packageName) { Engine(packageName, label) }
                        if (!engine.bound) bind(engine)
                        val facts = engine.facts()
                        results[packageName] = facts
                        // Progress snapshots are folded one at a time, so callers never get
                        // concurrent progress calls and no engine's facts are lost between them.
                        synchronized(resultsLock) {
                            progressSoFar = progressSoFar.with(facts)
                            progress(progressSoFar)
                        }
                    }
                }
            }
            true
        }
        // On the cap, engines still binding are cancelled. Finished engines keep their facts and
        // the rest are reported unbound.
        if (completed == null) {
            Log.w(TAG, "the speech engine survey was cut at $SURVEY_CAP_MS ms")
        }

        val facts = candidates.map { (packageName, label) ->
            results[packageName] ?: EngineFacts(packageName, label, bound = false)
        }
        // Any bound engine's own default wins over the settings value, and map order decides which
        // one. A blank result becomes null.
        val defaultEngine = (engines.values.firstNotNullOfOrNull { engine ->
            engine.tts?.takeIf { engine.bound }?.let { runCatching { it.defaultEngine }.getOrNull() }
        } ?: systemDefault)?.takeIf { it.isNotBlank() }

        EngineSurvey(atSeconds = l, defaultEngine = defaultEngine, engines = facts)
            .also {
                last = it
                it.renderTable().forEach { line -> Log.i(TAG, "survey: $line") }
            }
    }

    /**
     * Speak [text] on the one engine the output candidate names and wait for
     * its callback to settle it.
     *
     * Never substitutes an engine. An output whose engine is not bound is
     * [UtteranceEnd.UNAVAILABLE].
     */
    suspend fun speak(candidate: OutputCandidate, text: String, language: SpeechLanguage): OutputAttempt {
        // A candidate with no engine, or an unknown or unbound one, is UNAVAILABLE. Another engine
        // is never tried.
        val engine = candidate.engine?.let(engines::get)?.takeIf { it.bound && it.tts != null }
            ?: return OutputAttempt(candidate, UtteranceEnd.UNAVAILABLE)
        val handle = checkNotNull(engine.tts)
        // A throwing call is treated as not supported.
        val provision = runCatching { handle.setLanguage(SpeechAudio.localeOf(language)) }.getOrDefault(TextToSpeech.LANG_NOT_SUPPORTED)
        // Read after setLanguage, so it names the voice picked for this language.
        val voiceName = runCatching { handle.voice?.name }.getOrNull()
        // Codes below LANG_AVAILABLE (0), such as missing data or not supported, refuse the
        // language. Country and variant matches pass.
        if (provision < TextToSpeech.LANG_AVAILABLE) {
            // The engine would not take the language, so nothing is spoken.
            return OutputAttempt(candidate, UtteranceEnd.REFUSED, voiceName, null, null, provision)
        }

        // Speak and wait for the callback that names the same utterance.
        val waited = engine.waiter.speakAndWait(text)
        return OutputAttempt(candidate, waited.end, voiceName, waited.startMs, waited.endMs, waited.errorCode)
    }

    /** Cut speech already in flight. */
    fun stop() {
        engines.values.forEach { engine -> runCatching { engine.tts?.stop() } }
    }

    fun shutdown() {
        // Reset so the next surveyOnce surveys afresh, not reusing a result from engines that are
        // now shut down.
        once.reset()
        engines.values.forEach { engine ->
            runCatching { engine.tts?.shutdown() }
            engine.tts = null
            engine.bound = false
        }
        engines.clear()
        last = null
    }

    private companion object {
        const val TAG = "VoiceSpeech"

        /** How long one engine gets to bind. */
        const val BIND_WAIT_MS = 4_000L

        /** The cap on the whole survey; the binds run in parallel under it. */
        const val SURVEY_CAP_MS = 5_000L
    }
}
