package dev.landarex.core.voice

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Joining the words of a message: PCM arithmetic, no audio framework.
 *
 * One message is the concatenation of one clip per word, with a gap of
 * silence between them; [level] brings clips to one loudness.
 */
object ClipJoin {

    /** Silence between words, in milliseconds. */
    const val GAP_MS = 60

    /** Highest peak a levelled clip may reach, a little under full scale. */
    const val PEAK_CAP = 29204

    /** Duration of [samples] interleaved samples at [channels] x [rate]. */
    fun durationMs(samples: Int, channels: Int, rate: Int): Long =
        if (channels <= 0 || rate <= 0) 0L else samples.toLong() * 1000 / (channels.toLong() * rate)

    /** Silence between two adjacent words, in interleaved samples. */
    fun gapSamples(sampleRate: Int, channels: Int, ms: Int = GAP_MS): Int =
        (sampleRate.toLong() * ms / 1000).toInt() * channels

    /** Concatenate [parts] with a gap of silence between consecutive parts. */
    fun join(parts: List<ShortArray>, sampleRate: Int, channels: Int, gapMs: Int = GAP_MS): ShortArray {
        if (parts.isEmpty()) return ShortArray(0)
        val gap = gapSamples(sampleRate, channels, gapMs)
        // Example: two 100-sample parts at 48000 Hz stereo with 60 ms give a gap of 2880 x 2 =
        // 5760, so 5960 samples in all.
        val out = ShortArray(parts.sumOf { it.size } + gap * (parts.size - 1))
        var pos = 0
        parts.forEachIndexed { index, part ->
            if (index > 0) pos += gap // the gap between words is the silence already in `out`
            System.arraycopy(part, 0, out, pos, part.size)
            pos += part.size
        }
        return out
    }

    /**
     * Bring [samples] to RMS loudness [targetRms], never exceeding [PEAK_CAP].
     */
    fun level(samples: ShortArray, targetRms: Double): ShortArray {
        val rms = rms(samples)
        // A silent clip or a non-positive target comes back unchanged, but as a fresh copy either
        // way.
        if (rms <= 0.0 || targetRms <= 0.0) return samples.copyOf()
        val peak = samples.maxOf { abs(it.toInt()) }
        var gain = targetRms / rms
        // Example: rms 1000 and target 3000 give gain 3. With peak 12000, that would reach 36000,
        // so gain drops to 29204 / 12000, about 2.43.
        if (peak > 0 && peak * gain > PEAK_CAP.toDouble()) gain = PEAK_CAP.toDouble() / peak
        val out = ShortArray(samples.size)
        for (i in samples.indices) {
            // The clamp is symmetric, so -32768 is never written.
            out[i] = (samples[i] * gain).toInt().coerceIn(-Short.MAX_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
        }
        return out
    }

    /**
     * Resample mono [samples] from [fromRate] to [toRate] linearly, writing
     * each output frame to all [channels].
     */
    fun resample(samples: ShortArray, fromRate: Int, toRate: Int, channels: Int = 1): ShortArray {
        require(fromRate > 0 && toRate > 0 && channels > 0) { "rates and channels are positive" }
        if (samples.isEmpty()) return ShortArray(0)
        val inFrames = samples.size
        // Round up so a short clip keeps at least one frame.
        val outFrames = if (fromRate == toRate) inFrames
            else ((inFrames.toLong() * toRate + fromRate - 1) / fromRate).toInt()
        val out = ShortArray(outFrames * channels)
        for (frame in 0 until outFrames) {
            val heard = if (fromRate == toRate) {
                // Equal rates copy frames straight across, with no interpolation.
                samples[frame].toInt()
            } else {
                val position = frame.toDouble() * fromRate / toRate
                val below = position.toInt().coerceAtMost(samples.size - 1)
                // At the last input frame both neighbours are the same sample, so the tail holds
                // its final value.
                val above = (below + 1).coerceAtMost(samples.size - 1)
                val weight = position - below
                (samples[below] * (1 - weight) + samples[above] * weight).toInt()
            }
            for (channel in 0 until channels) out[frame * channels + channel] = heard.toShort()
        }
        return out
    }

    fun rms(samples: ShortArray): Double {
        // Empty input has loudness 0, which makes level return it unchanged.
        if (samples.isEmpty()) return 0.0
        var sum = 0.0
        for (s in samples) sum += s.toDouble() * s
        return sqrt(sum / samples.size)
    }
}
