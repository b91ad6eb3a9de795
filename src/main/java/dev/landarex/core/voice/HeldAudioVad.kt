package dev.landarex.core.voice

/**
 * The voice-activity state machine for held-audio capture.
 *
 * [ended] reports [SILENCE_MS] of unbroken silence or the overall [CAP_MS]
 * cap; [grammarMayEnd] also accepts a grammar recognizer's own end-of-speech.
 *
 * Frame-in, conclusion-out, no Android dependencies: the capture loops feed it
 * one buffer's energy at a time.
 */
class HeldAudioVad(config: VoiceSessionConfig = VoiceSessionConfig()) {

    private val gate = AdaptiveEnergyGate(config)
    private val openMs = config.vadOpenMs

    /** Elapsed listen time - the basis of the [CAP_MS] budget. */
    var elapsedMs = 0L
        private set

    private var silenceMs = 0L
    private var speechRunMs = 0L

    /**
     * True once speech has been heard at least once. Requires an unbroken run
     * of speech frames lasting at least [openMs].
     */
    var speechHeard = false
        private set

    /**
     * True once the listen has ended: [SILENCE_MS] of silence, or the
     * [CAP_MS] cap.
     */
    val ended: Boolean get() = silenceMs >= SILENCE_MS || elapsedMs >= CAP_MS

    /**
     * Whether to stop a grammar-mode session now: [grammarEnded] is the
     * recognizer's own end-of-speech, otherwise [ended] decides.
     */
    fun grammarMayEnd(grammarEnded: Boolean): Boolean = grammarEnded || ended

    /**
     * Feeds one capture buffer: its energy and the time it covered.
     */
    fun onFrame(energy: Double, durationMs: Long) {
        // A zero or negative duration throws, so elapsedMs always grows towards CAP_MS.
        require(durationMs > 0) { "a frame has a positive duration" }
        elapsedMs += durationMs
        if (gate.isSpeech(energy, durationMs)) {
            speechRunMs += durationMs
            if (speechRunMs >= openMs) speechHeard = true
            // Any speech frame resets the silence count, so SILENCE_MS must be one unbroken
            // stretch.
            silenceMs = 0
        } else {
            // One quiet frame restarts the run; with 20 ms frames and an openMs of 100, five
            // speech frames in a row are needed.
            speechRunMs = 0
            // Silence counts from the first frame, even before any speech, so 800 ms of initial
            // quiet ends the listen.
            silenceMs += durationMs
        }
    }

    companion object {
        /** Silence after which a listen concludes. */
        const val SILENCE_MS = 800L

        /** Hard ceiling on one listen session. */
        const val CAP_MS = 10_000L
    }
}
