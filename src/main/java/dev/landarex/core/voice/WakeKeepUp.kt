package dev.landarex.core.voice

/**
 * Decides, from the two clocks the wake loop already has, whether the decoder
 * can keep up with the microphone.
 *
 * Audio and decoding time are added up over a window. When a full window has
 * been decoded in more than the allowed share of its length, the decoder is
 * falling behind.
 */
class WakeKeepUp(
    private val windowNanos: Long = WINDOW_NANOS,
    private val maxShare: Double = MAX_DECODE_SHARE,
) {
    /** A window reviewed and found fallen behind. */
    data class Window(val audioNanos: Long, val decodeNanos: Long)

    private var audioNanos = 0L
    private var decodeNanos = 0L

    /** Once behind there is nothing left to measure, so nothing left to track. */
    var fellBehind: Boolean = false
        private set

    /**
     * Adds one chunk from each clock.
     *
     * Returns a [Window] when this chunk closed a full window that had fallen
     * behind, and null otherwise. Nulls include every chunk after the answer is
     * known, so the caller logs once rather than once per chunk.
     */
    fun record(audioDelta: Long, decodeDelta: Long): Window? {
        if (fellBehind) return null

        audioNanos += audioDelta.coerceAtLeast(0L)
        decodeNanos += decodeDelta.coerceAtLeast(0L)

        if (audioNanos < windowNanos) return null

        val window = Window(audioNanos, decodeNanos)
        audioNanos = 0L
        decodeNanos = 0L

        if (fallsBehind(window.audioNanos, window.decodeNanos, maxShare)) {
            fellBehind = true
            return window
        }
        return null
    }

    companion object {
        private const val NANOS_PER_SECOND = 1_000_000_000L

        /** How long [samples] at [sampleRate] last, in nanoseconds. */
        fun audioNanos(samples: Int, sampleRate: Int): Long =
            if (sampleRate <= 0) 0L else samples * NANOS_PER_SECOND / sampleRate

        /** A window this long gives the clocks half a minute to disagree. */
        const val WINDOW_NANOS: Long = 30L * NANOS_PER_SECOND

        /** The largest share of each window the decoder may spend decoding it. */
        const val MAX_DECODE_SHARE: Double = 0.5

        /**
         * Whether a window's decoding fell behind the microphone.
         *
         * Strictly past the line: a decoder working at exactly the share may
         * keep up, while one working past it may not. An empty window carries no
         * answer, so nothing is concluded from silence or from no audio at all.
         */
        fun fallsBehind(audioNanos: Long, decodeNanos: Long, maxShare: Double = MAX_DECODE_SHARE): Boolean =
            audioNanos > 0L && decodeNanos > audioNanos * maxShare
    }
}
