package dev.landarex.core.voice

import kotlin.math.sqrt

/** Shared 16-bit PCM helpers. */
public object Pcm {
    /** Root mean square of the first [length] samples (clamped to the array size). */
    public fun rms(samples: ShortArray, length: Int): Double {
        val n = length.coerceIn(0, samples.size)
        // A zero or negative length returns 0.0 instead of dividing by zero.
        if (n == 0) return 0.0
        var sum = 0.0
        for (i in 0 until n) {
            // Squares are summed as Double because 32767² over many samples would overflow Int.
            val s = samples[i].toDouble()
            sum += s * s
        }
        return sqrt(sum / n)
    }
}
