package dev.landarex.voice

import android.content.Context
import android.os.SystemClock
import android.util.Log
import dev.landarex.assistant.AssistantController
import dev.landarex.core.ai.ReplyText
import dev.landarex.core.ai.SpeechText
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.UtteranceNote
import dev.landarex.core.voice.VoiceDiagnostics
import dev.landarex.core.voice.VoiceEvent
import dev.landarex.core.voice.VoiceGrammar
import dev.landarex.core.voice.VoiceJournal
import dev.landarex.core.voice.VoiceSessionConfig
import dev.landarex.core.voice.VoiceStep
import dev.landarex.hearing.HearingFilesStore
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// This file shows one part of the VoiceController class: the spoken-reply paths,
// the wait-line playback, stopping and cancelling a session, and the diagnostics snapshot.
// Members used here that are declared in other parts of the class:
//   private fun armenianComposed(language: SpeechLanguage, say: Say): ClipComposition
//   private fun composed(say: Say): ClipComposition?
//   internal fun dismiss()
//   private fun freeClip(text: String): ClipComposition
//   private val armenianClips: ArmenianClipVoice
//   internal val clipVoice: ClipVoice
//   internal val engines: PlatformEngines
//   internal fun rendered(say: Say): String
//   fun show(phase: VoicePhase, line: String? = null, reply: String? = null, expectsReply: Boolean = false, timeoutMillis: Long? = null)
//   fun sessionActive(): Boolean
//   fun startSession(press: VoicePress = VoicePress.SCREEN, route: VoiceSessionRoute? = null): Job
//   class SessionRun
class VoiceController internal constructor(
    private val context: Context,
    internal val prefs: VoicePrefs,
    internal val models: VoiceModelStore = VoiceModelStore(context),
    internal val router: VoiceSessionRouter,
) {
    internal val assistant = AssistantController.get(context)
    private val hearingFiles = HearingFilesStore(context)

    internal val _ui = MutableStateFlow(VoiceUiState())

    private val config = VoiceSessionConfig.default()

    /** The stored transcript of the last utterances. */
    internal val journal = VoiceJournal()

    /**
     * Volatile so that a stop or cancel on another thread sees the latest run.
     */
    @Volatile
    internal var current: SessionRun? = null

    @Volatile
    private var sessionJob: Job? = null

    /** Built on first use: the synthesizer ladder over the platform engines and the clip voices. */
    private val synthesizer: VoiceSynthesizer by lazy {
        LadderSynthesizer(
            context,
            engines,
            clipVoice = clipVoice,
            armenianClips = armenianClips,
        )
    }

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
                    text = SpokenRussian.forSpeech(text),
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
                    neural = assistant.serverVoice(
                        text = text,
                        language = language,
                        needAudio = !armenianClips.covers(composition),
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
        _ui.update { it.copy(spokenText = shown, speaking = true) }
        show(
            if (step.expectsReply) VoicePhase.CONFIRMING else VoicePhase.SPEAKING,
            reply = shown,
            expectsReply = step.expectsReply,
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
                neural = assistant.serverVoice(
                    text = text,
                    language = reply,
                    needAudio = needAudio,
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
        val recognizer = handle.recognizer(VoiceGrammar.vocabulary(), config) ?: return
        try {
            // 512 zero samples count as silence. Closing in finally frees the recogniser even if
            // feeding it throws.
            recognizer.accept(ShortArray(512), 512)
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

    fun debugInjectReply(reply: String, language: String?) {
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
}
