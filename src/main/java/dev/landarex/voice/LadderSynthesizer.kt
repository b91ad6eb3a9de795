package dev.landarex.voice

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import dev.landarex.core.voice.AudioRouteNote
import dev.landarex.core.voice.ClipComposition
import dev.landarex.core.voice.FocusResult
import dev.landarex.core.voice.OutputAttempt
import dev.landarex.core.voice.OutputCandidate
import dev.landarex.core.voice.OutputReadiness
import dev.landarex.core.voice.SpeechLadder
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.SpeechOutputKind
import dev.landarex.core.voice.UtteranceEnd
import dev.landarex.core.voice.UtteranceNote

/**
 * The Android synthesizer, degrading to silent text rather than to an exception. It surveys
 * the platform engines, lets [SpeechLadder] plan the rungs, and walks down the planned
 * candidates until one of them actually speaks.
 */
class LadderSynthesizer(
    context: Context,
    private val engines: PlatformEngines,
    private val outputs: List<SpeechOutput> = emptyList(),
    private val clipVoice: ClipVoice? = null,
    private val armenianClips: BundledClips? = null,
    private val nowSeconds: () -> Long = { System.currentTimeMillis() / MILLIS_PER_SECOND },
) : VoiceSynthesizer {

    /** Null when the service is unavailable; focus then counts as [FocusResult.FAILED]. */
    private val audio: AudioManager? =
        context.applicationContext.getSystemService(AudioManager::class.java)

    /** The premium server speaking the current reply, so [stop] can silence it too. */
    @Volatile private var speakingServer: SpeechOutput? = null

    /**
     * Walks one planned utterance down the rungs until something speaks it — the chain
     * [UtteranceNote] describes. Returns what happened and what audio routing it asked
     * for, and speaks nothing when the text is blank or the plan chose text only.
     */
    private suspend fun speak(
        stock: String,
        entry: SpeechLanguage,
        composition: ClipComposition?,
        server: SpeechOutput? = null,
    ): UtteranceNote {
        val survey = engines.surveyForReply(nowSeconds(), entry)
        val clips = bundledClipsFor(entry, clipVoice, armenianClips)
        // Null when no clips serve this language; the bundled rung's readiness then falls back to
        // the installed output of that kind.
        val check = composition?.let { clips?.check(it) }
        val plan = SpeechLadder.plan(
            language = entry,
            survey = survey,
            online = readiness(SpeechOutputKind.ONLINE_VOICE, stock, entry),
            clips = check?.readiness ?: readiness(SpeechOutputKind.BUNDLED_CLIPS, stock, entry),
            clipsModeName = check?.detail,
            // The premium server's readiness, when this is a premium reply.
            onlineAhead = server?.readiness(stock, entry),
        )
        // Returns before focus is requested, so blank text or a text-only plan never ducks other
        // audio and the note carries no attempts and no route.
        if (stock.isBlank() || plan.chosen.kind == SpeechOutputKind.TEXT_ONLY) {
            return UtteranceNote(plan, emptyList())
        }
        // The ladder runs whatever the focus outcome; a failed or delayed grant is only recorded
        // in the route note.
        val (focus, request) = requestFocus()
        return try {
            val attempts = runLadder(plan.candidates) { rung ->
                when (rung.kind) {
                    SpeechOutputKind.PLATFORM_ENGINE -> engines.speak(rung, stock, entry)
                    // Without a grammar check there is nothing to play, so the rung reports
                    // unavailable and the ladder moves on.
                    SpeechOutputKind.BUNDLED_CLIPS ->
                        if (check != null && clips != null) clips.speak(check, stock)
                        else OutputAttempt(rung, UtteranceEnd.UNAVAILABLE)
                    // The premium server when one is speaking this reply; otherwise the
                    // installed output of this kind.
                    SpeechOutputKind.ONLINE_VOICE ->
                        (server ?: outputs.firstOrNull { it.kind == rung.kind })
                            ?.speakAndWait(stock, entry)
                            ?: OutputAttempt(rung, UtteranceEnd.UNAVAILABLE)
                    else -> outputs.firstOrNull { it.kind == rung.kind }
                        ?.speakAndWait(stock, entry)
                        ?: OutputAttempt(rung, UtteranceEnd.UNAVAILABLE)
                }
            }
            val a = SpeechAudio.attributes
            UtteranceNote(
                plan, attempts,
                AudioRouteNote(a.usage, a.volumeControlStream, focus),
            )
        } finally {
            // Abandoning in finally releases focus even when a rung throws or the coroutine is
            // cancelled. The request is null only when there was no audio manager, so nothing was
            // asked for.
            request?.let { runCatching { audio?.abandonAudioFocusRequest(it) } }
        }
    }

    /** The clips that serve [language]: the Russian voice, the Armenian clips, or none. */
    private fun bundledClipsFor(
        language: SpeechLanguage,
        russian: BundledClips?,
        armenian: BundledClips?,
    ): BundledClips? = when (language) {
        SpeechLanguage.RUSSIAN -> russian
        SpeechLanguage.ARMENIAN -> armenian
        else -> null
    }

    /**
     * Tries the [candidates] in plan order until one attempt carried; the text-only rung ends the
     * walk with nothing to try.
     */
    private suspend fun runLadder(
        candidates: List<OutputCandidate>,
        attempt: suspend (OutputCandidate) -> OutputAttempt,
    ): List<OutputAttempt> {
        val attempts = ArrayList<OutputAttempt>()
        for (rung in candidates) {
            if (rung.kind == SpeechOutputKind.TEXT_ONLY) break
            val tried = attempt(rung)
            attempts += tried
            if (tried.end.carried) break
        }
        return attempts
    }

    /**
     * Asks for transient, may-duck focus on the voice's attributes. Returns the outcome and
     * the request to abandon once speaking is done.
     */
    private fun requestFocus(): Pair<FocusResult, AudioFocusRequest?> {
        val manager = audio ?: return FocusResult.FAILED to null
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
            .setAudioAttributes(SpeechAudio.attributes)
            .setOnAudioFocusChangeListener {}
            .build()
        // A throwing audio service counts as a denial.
        val result = runCatching { manager.requestAudioFocus(request) }.getOrDefault(0)
        // The default of 0 from a throwing request falls through to FAILED.
        return when (result) {
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> FocusResult.GRANTED
            AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> FocusResult.DELAYED
            else -> FocusResult.FAILED
        } to request
    }

    override suspend fun speakAndWait(
        stock: String,
        language: SpeechLanguage,
        composition: ClipComposition?,
    ): UtteranceNote = speak(stock, language, composition)

    /**
     * Speaks [stock] with [server]'s voice — [speakAndWait] with ONE rung replaced, and the
     * ladder everywhere else left alone.
     */
    override suspend fun speakPremium(
        stock: String,
        language: SpeechLanguage,
        composition: ClipComposition?,
        server: SpeechOutput,
    ): UtteranceNote {
        // Recorded before speaking so that a concurrent stop can reach a server that may not be
        // among the installed outputs.
        speakingServer = server
        return try {
            speak(stock, language, composition, server)
        } finally {
            // Cleared even on failure, so a later stop never silences a server from a finished
            // reply.
            speakingServer = null
        }
    }

    /** The readiness of the first output of [kind], or NOT_BUILT when there is none. */
    private fun readiness(kind: SpeechOutputKind, stock: String, language: SpeechLanguage): OutputReadiness =
        outputs.firstOrNull { it.kind == kind }?.readiness(stock, language) ?: OutputReadiness.NOT_BUILT

    // Stops every output before releasing the engines, so nothing is left speaking through a
    // released engine.
    override fun shutdown() {
        stop()
        engines.shutdown()
    }

    override fun stop() {
        engines.stop()
        // Each stop is isolated so that one throwing output cannot leave the others still
        // speaking.
        runCatching { clipVoice?.stop() }
        runCatching { armenianClips?.stop() }
        outputs.forEach { runCatching { it.stop() } }
        speakingServer?.let { runCatching { it.stop() } }
    }

    private companion object {
        const val MILLIS_PER_SECOND = 1_000L
    }
}
