package dev.landarex.core.present

import dev.landarex.core.car.Decoded
import dev.landarex.core.car.RejectReason
import dev.landarex.core.energy.PackCapacity
import dev.landarex.core.poll.Derivations
import dev.landarex.core.poll.RainState
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState

/**
 * The car as one snapshot for the detail screens to read from.
 *
 * [VehicleState] keeps polled and on-request readings in separate holders. This merges them in
 * one place, so every read goes through the same code. On-request values take precedence over
 * polled ones of the same name.
 */
data class VehicleReadout(
    val values: Map<String, Double> = emptyMap(),
    /** [CarBodyState.UNREAD] when not given. */
    val body: CarBodyState = CarBodyState.UNREAD,
    /** The kept state-of-health reading, or `null` when there is none. */
    val keptSohPercent: Double? = null,
    /** Kept pack capacity, in kWh. */
    val capacityKwh: Double? = null,
    /** The active charge average, or [AverageCharge.NONE]. */
    val averageCharge: AverageCharge = AverageCharge.NONE,
    /**
     * Readings that could not be taken because this car does not have them — as opposed to
     * readings whose read failed.
     */
    val absentOnThisCar: Set<String> = emptySet(),
) {
    /** The reading truncated to an integer code, if taken. */
    fun code(name: String): Int? = values[name]?.toInt()

    /**
     * This gives null for a missing name whether or not it is in the absent set.
     */
    fun get(name: String): Double? = values[name]

    /** Pack power in watts — voltage × current — or `null` before both are read. */
    val batteryPowerW: Double?
        get() {
            val voltage = get("hvVoltageV") ?: return null
            val current = get("hvCurrentA") ?: return null
            // The sign follows the current, so a negative current gives negative power. For
            // example, 400 V × 2.5 A = 1000 W.
            return voltage * current
        }

    /** The capacity to show, in kWh, as accepted by [PackCapacity]; `null` when there is none. */
    val capacity: Double? get() = PackCapacity.accept(capacityKwh)

    /**
     * Full charge cycles, derived as lifetime energy divided by [capacity]; `null` when either is
     * missing or the energy is not a finite, non-negative number.
     */
    val fullCycles: FullCycles?
        get() {
            // NaN, infinite and negative totals yield null rather than a cycle count. For example,
            // 45000 kWh over a 75 kWh capacity gives 600 cycles.
            val lifetime = get("lifetimeEnergyKwh")?.takeIf { it.isFinite() && it >= 0.0 } ?: return null
            val capacity = capacity ?: return null
            return FullCycles(lifetime / capacity, lifetime, capacity)
        }

    /** Battery pack temperature, °C — the centre of the observed min/max. */
    val packTempC: Double?
        get() {
            val hi = get("cellTempMaxC") ?: return null
            val lo = get("cellTempMinC") ?: return null
            // For example, a maximum of 34 and a minimum of 28 give 31.
            return (hi + lo) / 2.0
        }

    /**
     * The cell voltages read, lowest then highest, in volts; empty before either is read. With
     * one end read alone, that one stands for both.
     */
    val voltageCells: List<Double>
        get() = listOfNotNull(get("cellVoltageMinV"), get("cellVoltageMaxV"))

    /**
     * Whether [voltageCells] stands in for a range it does not have: only one end was read, so the
     * lowest and highest shown are the same estimate.
     */
    val usesEstimatedVoltages: Boolean
        get() = voltageCells.size == 1

    /** Rain sensing, derived from the control switch and the relay it drives. */
    val rain: RainState get() = Derivations.INSTANCE.rain(code("rainSensingEnabled"), code("wiperRelay"))

    /** The rear-seat readings that are known, leaving out [SeatOccupancy.UNKNOWN]. */
    val rearSeatsReported: List<SeatOccupancy>
        get() = REAR_SEATS.map(::seat).filter { it != SeatOccupancy.UNKNOWN }

    /** The seat-occupancy reading: 1 is free, 2 is occupied, anything else is unknown. */
    fun seat(name: String): SeatOccupancy = when (code(name)) {
        // The code is truncated, so a reading of 1.9 counts as free. NaN converts to 0 and counts
        // as unknown.
        1 -> SeatOccupancy.FREE
        2 -> SeatOccupancy.OCCUPIED
        else -> SeatOccupancy.UNKNOWN
    }

    /** Every tyre pressure, keyed by corner, in kPa (`null` where not read). */
    val tyrePressureKpa: Map<CarCorner, Double?>
        get() = TYRE_PRESSURES.mapValues { (_, name) -> get(name) }

    /** Every tyre temperature, keyed by corner, in °C (`null` where not read). */
    val tyreTempC: Map<CarCorner, Double?>
        get() = TYRE_TEMPERATURES.mapValues { (_, name) -> get(name) }

    /** Whether any tyre reading at all has been read — false on a car that reports none. */
    val tyresReported: Boolean
        get() = tyrePressureKpa.values.any { it != null } || tyreTempC.values.any { it != null }

    /** The state of health shown — the kept reading, else the car's own `soh` reading. */
    val sohPercent: Double? get() = keptSohPercent ?: get("soh")

    companion object {
        /**
         * Build the readout from what the poll loop produced. A polled reading the car could not
         * give arrives as a [VehicleSnapshot.rejected] entry; it is recorded as absent when the
         * reason is [RejectReason.ABSENT_ON_THIS_CAR] and no polled value has the same name.
         * [onRequest] is merged over the polled values.
         */
        fun of(
            state: VehicleState,
            onRequest: OnRequestReadings,
            keptSohPercent: Double?,
            capacityKwh: Double?,
            averageCharge: AverageCharge = AverageCharge.NONE,
        ): VehicleReadout {
            // Copies the polled values into a mutable map so on-request values can overwrite them
            // below. A null snapshot starts from an empty map.
            val values = LinkedHashMap<String, Double>(state.snapshot?.values ?: emptyMap())
            val absent = LinkedHashSet<String>()
            // This runs before the on-request merge, so only polled values can keep a name out of
            // the absent set.
            state.snapshot?.rejected?.forEach { (name, reason) ->
                if (reason == RejectReason.ABSENT_ON_THIS_CAR && name !in values) absent.add(name)
            }
            // A value read on request replaces a polled value of the same name. A rejection for
            // any other reason leaves the polled value in place.
            onRequest.values.forEach { (name, decoded) ->
                when (decoded) {
                    is Decoded.Value -> values[name] = decoded.value
                    // Not taken because the car does not have it — kept apart from values.
                    is Decoded.Rejected -> if (decoded.reason == RejectReason.ABSENT_ON_THIS_CAR) absent.add(name)
                }
            }
            // The arguments are positional and follow the constructor's declaration order, so
            // reordering those properties changes what lands where.
            return VehicleReadout(values, CarBodyState.of(state), keptSohPercent, capacityKwh, averageCharge, absent)
        }

        /** The rear seats, by reading name. */
        val REAR_SEATS = listOf("seatOccupancyRearLeft", "seatOccupancyRearMiddle", "seatOccupancyRearRight")

        // Uses the same four corners as the temperature map, in the same order.
        val TYRE_PRESSURES: Map<CarCorner, String> = mapOf(
            CarCorner.FRONT_LEFT to "tyrePressureFl",
            CarCorner.FRONT_RIGHT to "tyrePressureFr",
            CarCorner.REAR_LEFT to "tyrePressureRl",
            CarCorner.REAR_RIGHT to "tyrePressureRr",
        )

        val TYRE_TEMPERATURES: Map<CarCorner, String> = mapOf(
            CarCorner.FRONT_LEFT to "tyreTempFl",
            CarCorner.FRONT_RIGHT to "tyreTempFr",
            CarCorner.REAR_LEFT to "tyreTempRl",
            CarCorner.REAR_RIGHT to "tyreTempRr",
        )
    }
}
