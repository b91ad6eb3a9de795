package dev.landarex.ui

import dev.landarex.core.derived.CarHealthReading
import dev.landarex.core.present.Absence
import dev.landarex.core.present.Figure
import dev.landarex.core.present.Shown

/**
 * The live readings, phrased but not yet worded.
 *
 * A reading is either a [Shown] or a plain number the Compose layer words itself
 * (a percentage, a voltage, a temperature), where null means the number is missing.
 */
data class BatteryLiveUi(
    val carData: Boolean = false,

    // ── state of charge ───────────────────────────────────────────────────────────────────
    val soc: Shown = Absence.NEVER_READ,
    val socPercent: Double? = null,
    val socFraction: Float? = null,

    // ── charging ──────────────────────────────────────────────────────────────────────────
    val charging: Boolean = false,
    val power: Shown = Absence.NEVER_READ,
    val regenerating: Boolean = false,

    val chargingPower: Shown = Absence.NEVER_READ,
    val timeToFull: Figure? = null,
    val timeTo80: Figure? = null,
    val timeTo80Learned: Boolean = false,
    val timeToFullLearned: Boolean = false,

    // ── driving ───────────────────────────────────────────────────────────────────────────
    val driving: Boolean = false,
    val range: Figure = Figure.of(Absence.NEVER_READ),
    val energyLeft: Figure = Figure.of(Absence.NEVER_READ),

    val capacityKwh: Double? = null,
    val energyOfKwh: Double? = null,
    val packVoltage: Shown = Absence.NEVER_READ,

    // ── car health ────────────────────────────────────────────────────────────────────────
    val carHealth: CarHealthReading? = null,
    val carHealthThisDrive: Boolean = true,

    // ── temperatures — °C ─────────────────────────────────────────────────────────────────
    val cellTempMinC: Double? = null,
    val cellTempMaxC: Double? = null,
    val cellTempAvgC: Double? = null,
    val cellTemp: Shown = Absence.NEVER_READ,

    // ── cell voltages — volts ─────────────────────────────────────────────────────────────
    val cellVoltageMinV: Double? = null,
    val cellVoltageMaxV: Double? = null,
    val cellVoltageMin: Shown = Absence.NEVER_READ,
    val cellVoltageMax: Shown = Absence.NEVER_READ,

    val auxVoltageV: Double? = null,
    val auxVoltage: Shown = Absence.NEVER_READ,
    val insulationKohm: Double? = null,
) {
    /** Gap between the highest and lowest cell voltage in millivolts; null unless both are known. */
    val cellSpreadMillivolts: Double?
        get() {
            // Both bounds are copied into locals so the null checks and the subtraction below use
            // the same values, smart-cast to Double.
            val min = cellVoltageMinV
            val max = cellVoltageMaxV
            // Volts to millivolts: with max 4.012 V and min 3.987 V the gap is 0.025 V, about 25
            // mV. Double subtraction can leave a small rounding tail, so round before wording it.
            // If either side is missing the result is null, not 0, so an unread pack never looks
            // perfectly balanced.
            return if (min != null && max != null) (max - min) * 1000.0 else null
        }
}
