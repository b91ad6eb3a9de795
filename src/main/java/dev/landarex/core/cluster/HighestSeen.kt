package dev.landarex.core.cluster

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * This car's highest speed, drive power and regeneration seen across sessions, offered as the
 * dashboard's scales. Each figure is null until a first reading arrives.
 */
data class HighestSeen(
    val speedKmh: Double? = null,
    val driveKw: Double? = null,
    val regenKw: Double? = null,
) {
    /** Takes a speed and a battery power (positive drives, negative regenerates); keeps the higher. */
    fun offer(speedKmh: Double?, batteryPowerKw: Double?): HighestSeen {
        val drive = batteryPowerKw?.takeIf { it > 0.0 }
        val regen = batteryPowerKw?.takeIf { it < 0.0 }?.let { abs(it) }
        return HighestSeen(
            higher(this.speedKmh, speedKmh),
            higher(driveKw, drive),
            higher(regenKw, regen),
        )
    }

    /** Whether any figure is higher than in [other]. */
    fun risesOver(other: HighestSeen): Boolean =
        above(speedKmh, other.speedKmh) || above(driveKw, other.driveKw) || above(regenKw, other.regenKw)

    /** The figure for [kind], whole, or null when none was seen. */
    fun shown(kind: ScaleKind): Int? = figure(kind)?.roundToInt()

    /** The scale the figure suggests: rounded up to [ScaleKind.ROUND_TO], within the kind's range. */
    fun suggestion(kind: ScaleKind): Int? = figure(kind)?.let {
        kind.clamp((ceil(it / ScaleKind.ROUND_TO) * ScaleKind.ROUND_TO).toInt())
    }

    fun encode(): String = listOf(speedKmh, driveKw, regenKw).joinToString(SEPARATOR) { it?.toString().orEmpty() }

    private fun figure(kind: ScaleKind): Double? = when (kind) {
        ScaleKind.SPEED -> speedKmh
        ScaleKind.DRIVE -> driveKw
        ScaleKind.REGEN -> regenKw
    }

    companion object {
        private const val SEPARATOR = ";"

        /** What [encode] wrote; anything unreadable reads as nothing seen. */
        fun decode(stored: String?): HighestSeen {
            val parts = stored?.split(SEPARATOR)?.takeIf { it.size == 3 } ?: return HighestSeen()
            return HighestSeen(parts[0].toDoubleOrNull(), parts[1].toDoubleOrNull(), parts[2].toDoubleOrNull())
        }

        private fun higher(kept: Double?, offered: Double?): Double? = when {
            offered == null || !offered.isFinite() -> kept
            kept == null || offered > kept -> offered
            else -> kept
        }

        private fun above(a: Double?, b: Double?): Boolean = a != null && (b == null || a > b)
    }
}
