package dev.landarex.voice

import android.content.Context
import android.os.SystemClock
import android.util.Log
import dev.landarex.assistant.AssistantController
import dev.landarex.cluster.ClusterController
import dev.landarex.core.text.Say
import dev.landarex.core.voice.CaptureEnd
import dev.landarex.core.voice.CaptureStep
import dev.landarex.core.voice.ClipComposition
import dev.landarex.core.voice.HeldAudioVad
import dev.landarex.core.voice.ListenTurn
import dev.landarex.core.voice.Pcm
import dev.landarex.core.voice.RecognizerText
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.UtteranceEndpoint
import dev.landarex.core.voice.VoiceCaptureNote
import dev.landarex.core.voice.VoiceEvent
import dev.landarex.core.voice.VoiceGrammar
import dev.landarex.core.voice.VoiceSessionConfig
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceController(
    private val context: Context,
    internal val prefs: VoicePrefs,
    private val cluster: ClusterController,
    private val scope: CoroutineScope,
    internal val assistant: AssistantController,
    private val config: VoiceSessionConfig,
) {
    internal val _ui = MutableStateFlow(VoiceUiState())

    /** Gives the voice button back when it was taken for the assistant and not yet returned. */
    private val buttonRestore = VoiceButtonRestore(
        { prefs.voiceButtonAssistant && !prefs.voiceButtonGivenBack },
        {
            prefs.voiceButtonAssistant = false
            prefs.voiceButtonGivenBack = false
            prefs.capturedAssistant = null
        },
    )

    private val armenianClips by lazy {
        ArmenianClipVoice(
            context,
            { assistant.armenianPhrases },
            { sayerFor(SpeechLanguage.ARMENIAN).template(it) },
        )
    }

    init {
        // The captured key is stored in prefs and mirrored into the UI state.
        cluster.onTriggerKeyCaptured { keyCode ->
            prefs.triggerKeyCode = keyCode
            _ui.value = _ui.value.copy(triggerKey = keyCode)
        }
    }

    /** Lower-cased words of the launchable app labels, at least three letters long, for the grammar. */
    private fun appLabelWords(): List<String> =
        launchableApps()
            .flatMap { it.label.lowercase(Locale.ROOT).split(' ', '-', '_', '.') }
            .map { it.trim() }
            .filter { it.length >= 3 }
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
            val recognizer = model.recognizer(VoiceGrammar.vocabulary() + appLabelWords(), config)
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
            val buffer = ShortArray(512)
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
                    val frameMs = (read * 1000L / config.sampleRateHz).coerceAtLeast(1L)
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
                                    val moreMs = (more * 1000L / config.sampleRateHz).coerceAtLeast(1L)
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
                            if (frames % 5 == 0 && turn != ListenTurn.REPLY && russianHeard()) {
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
}
