package dev.landarex.core.cluster

/**
 * A scale as a value: its range, its default and its clamp.
 */
enum class ScaleKind(val range: IntRange, val default: Int) {
    SPEED(60..300, 180),
    DRIVE(20..1000, 150),
    REGEN(5..500, 60);

    /**
     * SPEED.clamp(400) gives 300; clamping does not round to ROUND_TO.
     */
    fun clamp(value: Int): Int = value.coerceIn(range)

    companion object {
        /** Step that scale values are rounded to. */
        const val ROUND_TO = 5
    }
}
