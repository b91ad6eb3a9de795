package dev.landarex.core.engine

/**
 * One sweep scan: a recorded rpm ramp plus the rpm→playhead map that makes regions
 * audible at their rpm.
 */
class SweepLayer(
    val samples: FloatArray,
    /** Playhead positions (samples) strictly increasing — the interpolation grid. */
    private val mapPos: DoubleArray,
    /** The rpm at each grid point; ideally monotonic. */
    private val mapRpm: DoubleArray,
) {
    init {
        // The binary searches need an interval of at least two points.
        require(mapPos.size >= 2 && mapPos.size == mapRpm.size) { "a sweep needs at least two map points" }
        for (i in 1 until mapPos.size) require(mapPos[i] > mapPos[i - 1]) { "map positions must increase" }
    }

    /** True when rpm rises with the position (the ON ramp); false for the descending OFF ramp. */
    val rising: Boolean = mapRpm.last() >= mapRpm.first()
    val firstPos: Double get() = mapPos.first()
    val lastPos: Double get() = mapPos.last()
    val minRpm: Double = minOf(mapRpm.first(), mapRpm.last())
    val maxRpm: Double = maxOf(mapRpm.first(), mapRpm.last())

    /** Grid point [i] is at or past rpm [a] in the ramp's direction. */
    private fun isPast(a: Double, i: Int) = if (rising) mapRpm[i] >= a else mapRpm[i] <= a

    /** Invert the map: the playhead position for [rpm]. Binary search, linear blend. */
    fun positionFor(rpm: Double): Double {
        // An rpm at or before the ramp's start pins to the first position. One that never reaches
        // the end pins to the last.
        if (isPast(rpm, 0)) return mapPos.first()
        val last = mapRpm.size - 1
        if (!isPast(rpm, last)) return mapPos.last()
        // Invariant: lo is not past rpm, hi is.
        var lo = 0
        var hi = last
        while (hi - lo > 1) {
            // lo + hi is non-negative, so ushr 1 halves it even if the Int sum overflows.
            val mid = (lo + hi) ushr 1
            if (isPast(rpm, mid)) hi = mid else lo = mid
        }
        val span = mapRpm[hi] - mapRpm[lo]
        if (span == 0.0) return mapPos[hi] // a flat (held-rpm) stretch
        // For example, with lo at 2000 rpm and position 1000 and hi at 3000 rpm and position 3000,
        // a request for 2500 rpm gives f = 0.5 and position 2000.
        val f = ((rpm - mapRpm[lo]) / span).coerceIn(0.0, 1.0)
        return mapPos[lo] + f * (mapPos[hi] - mapPos[lo])
    }

    /** The rpm heard at playhead [pos] (clamped to the ends). */
    fun rpmAt(pos: Double): Double {
        if (pos <= mapPos.first()) return mapRpm.first()
        if (pos >= mapPos.last()) return mapRpm.last()
        var lo = 0
        var hi = mapPos.size - 1
        while (hi - lo > 1) {
            val mid = (lo + hi) ushr 1
            // After the loop, lo is the last grid point at or before pos.
            if (mapPos[mid] <= pos) lo = mid else hi = mid
        }
        val f = (pos - mapPos[lo]) / (mapPos[hi] - mapPos[lo])
        return mapRpm[lo] + f * (mapRpm[hi] - mapRpm[lo])
    }
}
