package dev.landarex.core.ai

import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** Decoded 16-bit PCM: interleaved [samples] at [sampleRate] Hz over [channels] channels. */
// The one Pcm: voice.Pcm (this class) and core.voice.Pcm (rms) are joined here.
class Pcm(val sampleRate: Int, val channels: Int, val samples: ShortArray) {

    /** PCM-утилиты помощника: ресемплинг и преобразование форматов. */
    companion object {

        /**
         * Линейный ресемплинг float-ов. При понижении частоты сначала скользящее
         * среднее по окну ratio, это простейший защитный фильтр от алиасинга.
         */
        fun resample(input: FloatArray, fromRate: Int, toRate: Int): FloatArray {
            require(fromRate > 0 && toRate > 0)
            // The result is always a new array, never the caller's.
            if (fromRate == toRate || input.isEmpty()) return input.copyOf()
            val smoothed = if (toRate < fromRate) {
                // The window is the rounded rate ratio, e.g. 48000 to 16000 gives 3.
                val radius = (fromRate.toDouble() / toRate).roundToInt().coerceAtLeast(1)
                lowPass(input, radius)
            } else {
                input
            }
            // Computed in Long so that size times rate cannot overflow Int. 48000 samples at 48000 to
            // 16000 give 16000.
            val outputSize = (input.size.toLong() * toRate / fromRate).toInt()
            val step = fromRate.toDouble() / toRate
            val output = FloatArray(outputSize)
            val lastIndex = smoothed.size - 1
            for (i in 0 until outputSize) {
                val position = i * step
                // Clamping makes the tail reuse the last sample rather than read past the end.
                val index = floor(position).toInt().coerceIn(0, lastIndex)
                val next = (index + 1).coerceAtMost(lastIndex)
                val frac = (position - index).toFloat()
                output[i] = smoothed[index] * (1 - frac) + smoothed[next] * frac
            }
            return output
        }

        private fun lowPass(input: FloatArray, radius: Int): FloatArray {
            if (radius <= 1) return input
            val output = FloatArray(input.size)
            var acc = 0.0
            for (i in input.indices) {
                acc += input[i]
                if (i >= radius) acc -= input[i - radius]
                // Over the first radius samples, the divisor is the count seen so far.
                output[i] = (acc / minOf(i + 1, radius)).toFloat()
            }
            return output
        }

        /**
         * Dividing by 32768 maps -32768 to exactly -1.0.
         */
        fun toFloat(samples: ShortArray): FloatArray =
            FloatArray(samples.size) { samples[it] / 32768f }

        /** Обратно в PCM-16 со срезкой и опциональным разовым gain. */
        fun toPcm16(samples: FloatArray, gain: Float = 1f): ShortArray =
            ShortArray(samples.size) { index ->
                (samples[index] * gain * 32767).coerceIn(-32767f, 32767f).toInt().toShort()
            }

        /** Root mean square of the first [length] samples (clamped to the array size). */
        fun rms(samples: ShortArray, length: Int): Double {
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
}
