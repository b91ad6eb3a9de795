package dev.landarex.core.cluster

import dev.landarex.core.energy.PackCapacity

/**
 * The dashboard's scales: the top of the speed, drive-power and regen dials, the unit the power
 * card reads in, and whether the car row's items show. Each maximum stays within its
 * [ScaleKind.range].
 */
data class DashboardScales(
    val speedMaxKmh: Int = ScaleKind.SPEED.default,
    val powerMaxKw: Int = ScaleKind.DRIVE.default,
    val regenMaxKw: Int = ScaleKind.REGEN.default,
    val readout: PowerReadout = PowerReadout.DEFAULT,
    val showCarRowItems: Boolean = false,
) {
    /** The maximum of one [kind]. */
    fun get(kind: ScaleKind): Int = when (kind) {
        ScaleKind.SPEED -> speedMaxKmh
        ScaleKind.DRIVE -> powerMaxKw
        ScaleKind.REGEN -> regenMaxKw
    }

    /** A copy with [kind] set to [value], clamped to its range. */
    fun with(kind: ScaleKind, value: Int): DashboardScales = when (kind) {
        ScaleKind.SPEED -> copy(speedMaxKmh = kind.clamp(value))
        ScaleKind.DRIVE -> copy(powerMaxKw = kind.clamp(value))
        ScaleKind.REGEN -> copy(regenMaxKw = kind.clamp(value))
    }

    /** Every maximum clamped to its range. */
    fun clamped(): DashboardScales = copy(
        speedMaxKmh = ScaleKind.SPEED.clamp(speedMaxKmh),
        powerMaxKw = ScaleKind.DRIVE.clamp(powerMaxKw),
        regenMaxKw = ScaleKind.REGEN.clamp(regenMaxKw),
    )

    /**
     * The unit the power card can read in with [packKwh]: the chosen one, or [PowerReadout.DEFAULT]
     * when the chosen one needs a pack capacity and there is none.
     */
    fun readoutFor(packKwh: Double?): PowerReadout =
        if (readout.needsPackCapacity && usableCapacity(packKwh) == null) PowerReadout.DEFAULT else readout

    /** The config object the runtime page is handed, as JSON text. */
    fun configJson(packKwh: Double?): String {
        val s = clamped()
        val pack = usableCapacity(packKwh)
        return "{\"speedMax\":${s.speedMaxKmh},\"driveMax\":${s.powerMaxKw},\"regenMax\":${s.regenMaxKw}," +
            "\"readout\":${JsonText.quote(readoutFor(packKwh).key)},\"packKwh\":${pack ?: "null"}," +
            "\"carRowItems\":$showCarRowItems}"
    }

    companion object {
        val DEFAULT: DashboardScales = DashboardScales()

        /** The pack capacity the power card may divide by, or null when there is no plausible one. */
        fun usableCapacity(packKwh: Double?): Double? = PackCapacity.accept(packKwh)
    }
}

private const val TENTHS = 10.0

/**
 * One decimal, with negative zero normalised to zero.
 */
fun tenth(self: Double): Double {
    // Math.round rounds halves upward: 2.25 gives 2.3, but -2.25 gives -2.2.
    val r = Math.round(self * TENTHS) / TENTHS
    return if (Math.abs(r) == 0.0) 0.0 else r
}
