package dev.landarex.core.engine

import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sqrt

/**
 * One grain overlap-add voice over a [SweepLayer]. Each hop adds one Hann-windowed grain read
 * from the layer's source at a pitch ratio derived from the layer's rpm, continuing from where
 * the previous grain left off. When that continuation falls outside the window around
 * [SweepLayer.positionFor], the start re-anchors to the best-correlated point near a random
 * place in that window. The pitch ratio is clamped to [MIN_RATE]..[MAX_RATE] of [sourceToOut].
 */
internal class SweepVoice(
    private val layer: SweepLayer,
    private val sourceToOut: Double,
    seed: Long = 1,
) {
    companion object {
        const val GRAIN = 2048
        const val HOP = GRAIN / 2

        /** Starts re-anchor when they drift beyond ± this many seconds of the natural position. */
        const val WANDER_S = 0.2
        /** Correlation search span, ± seconds around the re-anchor point. */
        const val SEARCH_S = 0.01

        /** Pitch ratio limits, relative to [sourceToOut]. */
        const val MIN_RATE = 0.45
        const val MAX_RATE = 2.0

        /**
         * Seconds become source frames at this rate times sourceToOut. With sourceToOut 1,
         * WANDER_S is 9600 frames and SEARCH_S is 480.
         */
        private const val SOURCE_RATE_HINT = 48000.0
    }

    /**
     * Counts the hops whose continuation left the wander window and was re-anchored.
     */
    var splices = 0
        private set

    private val random = Random(seed)
    private val window = FloatArray(GRAIN) { i ->
        (0.5 - 0.5 * cos(2.0 * PI * i / GRAIN)).toFloat() // periodic Hann: COLA at HOP
    }
    private val acc = FloatArray(GRAIN)
    private val src = layer.samples

    // wander window and correlation search span, in source frames
    private val wander = WANDER_S * SOURCE_RATE_HINT * sourceToOut
    private val search = (SEARCH_S * SOURCE_RATE_HINT * sourceToOut).toInt()
    private val lo = layer.firstPos + 1.0
    /**
     * Leaves room for a full grain read at the highest clamped rate, plus the interpolation
     * neighbour.
     */
    private val hi = min(layer.lastPos, src.size - GRAIN * MAX_RATE * sourceToOut - 2)

    /**
     * NaN until the first hop, which starts at the natural position with no splice.
     */
    private var prevStart = Double.NaN
    private var prevRate = sourceToOut

    /**
     * Start near [center] whose first half-grain best matches the source at [targetPos], scored
     * by normalized cross-correlation over every second sample. Returns [center] when the target
     * is out of range or the search range is empty.
     */
    private fun bestSplice(center: Double, targetPos: Double): Double {
        val target = targetPos.toInt()
        // The target's half-grain must lie wholly inside the source.
        if (target < 0 || target + GRAIN / 2 >= src.size) return center
        var from = (center - search).toInt().coerceAtLeast(lo.toInt())
        var to = (center + search).toInt().coerceAtMost(hi.toInt())
        if (to <= from) return center

        fun score(start: Int): Double {
            var dot = 0.0; var aa = 0.0; var bb = 0.0
            var i = 0
            while (i < GRAIN / 2) {
                val x = src[start + i].toDouble(); val y = src[target + i].toDouble()
                dot += x * y; aa += x * x; bb += y * y
                i += 2
            }
            // A silent span on either side scores -1, which is still above the initial best.
            return if (aa <= 0 || bb <= 0) -1.0 else dot / sqrt(aa * bb)
        }

        var best = center.toInt()
        var bestScore = Double.NEGATIVE_INFINITY
        var s = from
        // The coarse pass on even offsets halves the work. The refinement below checks the odd
        // neighbours of the winner.
        while (s <= to) {
            val sc = score(s)
            if (sc > bestScore) { bestScore = sc; best = s }
            s += 2
        }
        // refine: check the ±1 neighbours of the coarse best inside the range
        for (k in best - 1..best + 1) {
            if (k !in from..to) continue
            val sc = score(k)
            if (sc > bestScore) { bestScore = sc; best = k }
        }
        return best.toDouble()
    }

    private fun sample(d: Double): Float {
        val i = floor(d).toInt()
        // Indices are clamped to the source ends, so reads past an edge repeat the edge sample.
        val a = src[i.coerceIn(0, src.size - 1)]
        val b = src[(i + 1).coerceIn(0, src.size - 1)]
        return a + (b - a) * (d - i).toFloat()
    }

    /** Add one hop of output into [out] at [offset] for [frames], scaled by [gain]. */
    fun renderHop(out: FloatArray, offset: Int, frames: Double, gain: Float) {
        var pos = layer.positionFor(frames).coerceIn(lo, hi)
        var a = pos - wander
        var b = pos + wander
        if (a < lo) { b += lo - a; a = lo }
        // Shifts the window inside lo..hi and keeps its width where it fits. If lo..hi is
        // narrower, the window covers all of it.
        if (b > hi) { a = (a - (b - hi)).coerceAtLeast(lo); b = hi }
        if (!prevStart.isNaN()) {
            // Where the previous grain continues after one hop of output at its own rate.
            val natural = prevStart + HOP * prevRate
            pos = natural
            if (natural !in a..b) {
                // The new start is drawn from the first half of the window and aligned to the
                // audio the continuation would have played.
                splices++
                pos = bestSplice(a + random.nextDouble() * (b - a) * 0.5, natural)
            }
        }
        // Rpm is read at the grain centre.
        val rpm = layer.rpmAt(pos + GRAIN * sourceToOut / 2)
        // Example: frames 3000, rpm 2000 and sourceToOut 1 give rate 1.5.
        var rate = (frames / rpm) * sourceToOut
        rate = rate.coerceIn(MIN_RATE * sourceToOut, MAX_RATE * sourceToOut)

        for (i in 0 until GRAIN) acc[i] += window[i] * sample(pos + rate * i) * gain
        // Only the first hop is complete, because no later grain overlaps it. Output is added to,
        // not replaced.
        for (i in 0 until HOP) out[offset + i] += acc[i]
        // slide: tail moves forward, fresh tail cleared
        System.arraycopy(acc, HOP, acc, 0, HOP)
        acc.fill(0f, HOP, GRAIN)

        prevStart = pos
        // The clamped rate is kept, so the next continuation advances as far as this grain
        // actually read.
        prevRate = rate
    }
}
