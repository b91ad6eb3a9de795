package dev.landarex.core.voice

/**
 * Fuses "the recognizer decided" with "the audio went quiet" into one capture end.
 *
 * Feed it one frame of what was measured and whether the recognizer has produced a transcript
 * yet. The recognizer wins when its result is available. The VAD covers the engines that will
 * NOT endpoint, and ends the capture at all when the speaker stays silent.
 *
 * Without a transcript, the VAD decides, so a quiet cabin gets the snappy close instead of the
 * engine's slow one.
 */
class UtteranceEndpoint(
    config: VoiceSessionConfig = VoiceSessionConfig(),
    turn: ListenTurn = ListenTurn.COMMAND,
) {

    /**
     * Only the VAD gets the turn's cap; the gate keeps the caller's config unchanged.
     */
    private val vad = VadEndpointer(
        // The caller picks the turn it is listening for.
        config.copy(hardCapMs = config.capMs(turn)),
    )
    private val gate = AdaptiveEnergyGate(config)
    /**
     * Counts every frame fed, including the one a transcript arrives on, so each Stop carries the
     * full capture time.
     */
    private var elapsedMs = 0L

    fun onFrame(energy: Double, frameMs: Long, recognizerTranscript: String?): CaptureStep {
        elapsedMs += frameMs
        // A null transcript reads as empty. The recognizer is checked first, so on the frame it
        // wins, neither the gate nor the VAD sees the audio.
        val transcript = RecognizerText.transcript(recognizerTranscript ?: "")
        if (transcript.isNotEmpty()) {
            return CaptureStep.Stop(CaptureEnd.RECOGNIZER, transcript, elapsedMs)
        }
        // Speech is judged against the LIVE floor: a fixed one is wrong in exactly the
        // conditions this exists for (road noise above it, quiet hiding below it).
        return when (vad.onFrame(gate.isSpeech(energy, frameMs), frameMs)) {
            EndpointEvent.ENDPOINTED -> CaptureStep.Stop(CaptureEnd.ENERGY, null, elapsedMs)
            EndpointEvent.CAPPED -> CaptureStep.Stop(CaptureEnd.CAP, null, elapsedMs)
            // Speech starting is not an end; capture goes on until silence or the cap.
            EndpointEvent.NONE, EndpointEvent.SPEECH_STARTED -> CaptureStep.Continue
        }
    }

    /** The floor this capture measured, or null if nothing was measured. */
    val noiseFloor: Double? get() = gate.noiseFloor
}
