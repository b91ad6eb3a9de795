package dev.landarex.core.poll

import dev.landarex.core.car.Decoded
import dev.landarex.core.car.RejectReason

/**
 * One tick of reads.
 *
 * Values and rejections are kept apart: a snapshot records why a parameter has no value, so a
 * display can say so and a policy can act on it.
 */
data class VehicleSnapshot(
    val producedAtMillis: Long,
    val values: Map<String, Double>,
    val rejected: Map<String, RejectReason>,
    /** Parameters [values] carries from an earlier read ([ValueHolds]) rather than this one. */
    val held: Set<String> = emptySet(),
    /** See [ValueHolds]: bumps each time the odometer starts being held. */
    val odometerEpoch: Long = 0,
) {
    /**
     * Reads values only, so a held value answers like a fresh one; isHeld tells them apart.
     */
    operator fun get(name: String): Double? = values[name]

    /**
     * Null both for a name that has a value and for one the car never mentioned.
     */
    fun reasonFor(name: String): RejectReason? = rejected[name]

    /**
     * True only when the rejection for this parameter is [RejectReason.ABSENT_ON_THIS_CAR]. Other
     * rejections never qualify.
     */
    fun isAbsentOnThisCar(name: String): Boolean = rejected[name] == RejectReason.ABSENT_ON_THIS_CAR

    /** True when [name] is held from an earlier read ([ValueHolds]): shown, but not fresh. */
    fun isHeld(name: String): Boolean = name in held

    val soc: Double? get() = values["soc"]
    val odometerKm: Double? get() = values["odometer"]
    val speedKmh: Double? get() = values["speedKmh"]
    /**
     * toInt truncates toward zero: 2.9 becomes 2 and -1.5 becomes -1.
     */
    val gear: Int? get() = values["gear"]?.toInt()
    val gunState: Int? get() = values["gunState"]?.toInt()
    val bmsChargingState: Int? get() = values["bmsChargingState"]?.toInt()
    val powerState: Int? get() = values["powerState"]?.toInt()
    val auxVoltage: Double? get() = values["auxVoltageV"]

    /** Pack current × pack voltage, DERIVED.
     *  Null unless both legs are present: half a measurement is no measurement. */
    val tractionPowerWatts: Double?
        get() {
            val volts = values["hvVoltageV"] ?: return null
            val amps = values["hvCurrentA"] ?: return null
            // The sign follows the current. For example, 400 V × -50 A = -20000 W.
            return volts * amps
        }

    /** Mean cell temperature, DERIVED from the min/max pair; null unless BOTH legs are present. */
    val meanCellTempC: Double?
        get() {
            val hi = values["cellTempMaxC"] ?: return null
            val lo = values["cellTempMinC"] ?: return null
            // For example, max 30 and min 20 give 25.0.
            return (hi + lo) / 2.0
        }

    companion object {
        fun assemble(
            producedAtMillis: Long,
            decoded: Map<String, Decoded>,
        ): VehicleSnapshot {
            val values = LinkedHashMap<String, Double>()
            val rejected = LinkedHashMap<String, RejectReason>()
            // Each name lands in exactly one of the two maps. Held and odometerEpoch keep their
            // defaults; ValueHolds fills them.
            for ((name, outcome) in decoded) {
                when (outcome) {
                    is Decoded.Value -> values[name] = outcome.value
                    is Decoded.Rejected -> rejected[name] = outcome.reason
                }
            }
            return VehicleSnapshot(producedAtMillis, values, rejected)
        }
    }
}
