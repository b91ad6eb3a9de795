package dev.landarex.core.voice

/**
 * Speech endpointing from a stream of frames that someone else has already classified as
 * speech or silence.
 *
 * Speech starts only after [VoiceSessionConfig.vadOpenMs] of sustained speech, so a door slam
 * does not open the window. Once open, it closes after [VoiceSessionConfig.vadCloseMs] of
 * silence. A gap shorter than that stays ONE utterance, so "lower the driver's window" said
 * with a thinking pause is not two commands.
 *
 * The hard cap is absolute from the first frame: speech that never stops ends the capture as
 * surely as silence that never begins.
 */
class VadEndpointer(
    private val config: VoiceSessionConfig = VoiceSessionConfig(),
) {

    private var speechRunMs = 0L
    private var silenceRunMs = 0L
    private var totalMs = 0L
    private var started = false
    private var finished = false

    val hasStarted: Boolean get() = started
    val isFinished: Boolean get() = finished

    fun onFrame(speech: Boolean, frameMs: Long): EndpointEvent {
        // A zero-length frame would never advance totalMs, and the cap could then never fire.
        require(frameMs > 0) { "a frame has a positive duration" }
        // Once finished, frames are ignored and not counted until reset().
        if (finished) return EndpointEvent.NONE
        totalMs += frameMs

        if (!started) {
            if (speech) {
                // The run must be unbroken: one silent frame zeroes it. With vadOpenMs 200 and 20
                // ms frames, that takes ten speech frames in a row.
                speechRunMs += frameMs
                if (speechRunMs >= config.vadOpenMs) {
                    started = true
                    silenceRunMs = 0L
                    return EndpointEvent.SPEECH_STARTED
                }
            } else {
                speechRunMs = 0L
            }
            // The open check comes first, so a frame that opens and reaches the cap reports
            // SPEECH_STARTED; the cap fires on the next frame.
            if (totalMs >= config.hardCapMs) {
                finished = true
                return EndpointEvent.CAPPED
            }
            return EndpointEvent.NONE
        }

        if (speech) {
            silenceRunMs = 0L
        } else {
            silenceRunMs += frameMs
            // With vadCloseMs 600 and 20 ms frames, that is 30 silent frames in a row. Any speech
            // frame restarts the count.
            if (silenceRunMs >= config.vadCloseMs) {
                finished = true
                return EndpointEvent.ENDPOINTED
            }
        }
        // ENDPOINTED is checked first, so it wins when both land on the same frame.
        if (totalMs >= config.hardCapMs) {
            finished = true
            return EndpointEvent.CAPPED
        }
        return EndpointEvent.NONE
    }

    /** Start over for the next capture. */
    fun reset() {
        speechRunMs = 0L
        silenceRunMs = 0L
        totalMs = 0L
        started = false
        finished = false
    }
}
