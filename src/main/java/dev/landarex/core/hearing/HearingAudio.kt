package dev.landarex.core.hearing

/** Shared audio framing for one utterance. */
object HearingAudio {
    /** Sample rate of the audio, in Hz. */
    const val SAMPLE_RATE = 16_000

    /** Silence added each side of an utterance (0.25 s). */
    const val SILENCE_SAMPLES = 4_000
    private const val FULL_SCALE = 32768f

    /** Normalize raw PCM to [-1, 1] and frame it with equal-length silence. */
    fun padded(samples: ShortArray): FloatArray {
        // New float arrays are zero-filled, so both margins are silence.
        val out = FloatArray(samples.size + SILENCE_SAMPLES * 2)
        // Dividing by 32768 maps -32768 to exactly -1 and 32767 to just under 1.
        for (i in samples.indices) out[SILENCE_SAMPLES + i] = samples[i] / FULL_SCALE
        return out
    }
}
