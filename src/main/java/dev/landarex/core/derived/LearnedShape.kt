package dev.landarex.core.derived

/** Learned charging power per SoC band. */
data class LearnedShape(private val bands: Map<Int, Double>) {
    /**
     * Null when no power was learned for that exact band.
     */
    fun powerAt(socPercent: Int): Double? = bands[socPercent]
    val bandCount: Int
        get() = bands.size
}
