package dev.landarex.core.present

import dev.landarex.core.poll.RainState

/**
 * One field of the vehicle board: the [card] it sits on, the car readings it is drawn from, and
 * whether this car has given it.
 *
 * @param readings the readings the field is drawn from; an empty list means the field is worked
 *   out by the app, never read from the car
 * @param listed whether the field is named in the footer when the car does not have it
 * @param inHero whether the field is drawn in the hero rather than as a row of its card
 * @param shows whether [VehicleReadout] holds what the field needs to be drawn
 */
enum class VehicleField(
    val card: VehicleCard,
    val readings: List<String>,
    val listed: Boolean = true,
    val inHero: Boolean = false,
    private val shows: (VehicleReadout) -> Boolean = { r -> readings.any { r.get(it) != null } },
) {
    SOC(VehicleCard.BATTERY_NOW, listOf("soc")),
    SOH(VehicleCard.BATTERY_NOW, listOf("soh"), shows = { it.sohPercent != null }),
    BATTERY_TEMP(VehicleCard.BATTERY_NOW, listOf("cellTempMaxC", "cellTempMinC"), shows = { it.packTempC != null }),
    HV_VOLTAGE(VehicleCard.BATTERY_NOW, listOf("hvVoltageV")),
    MOTOR_POWER(VehicleCard.BATTERY_NOW, listOf("batteryPowerKw")),
    BATTERY_POWER(VehicleCard.BATTERY_NOW, listOf("hvVoltageV", "hvCurrentA"), shows = { it.batteryPowerW != null }),
    VOLTAGE_12V(VehicleCard.BATTERY_NOW, listOf("auxVoltageV")),
    INSULATION(VehicleCard.BATTERY_NOW, listOf("insulationKohm")),
    MAX_CHARGE(VehicleCard.LIMITS, listOf("bmsMaxChargeKw")),
    MAX_DISCHARGE(VehicleCard.LIMITS, listOf("bmsAvailableDischargeKw")),
    CELLS(
        VehicleCard.LIMITS,
        listOf("cellVoltageMaxV", "cellVoltageMinV"),
        shows = { it.get("cellVoltageMaxV") != null && it.get("cellVoltageMinV") != null },
    ),
    MILEAGE(VehicleCard.HISTORY, listOf("odometer")),
    ENERGY_THROUGHPUT(VehicleCard.HISTORY, listOf("lifetimeEnergyKwh")),
    AVG_SOC(VehicleCard.HISTORY, emptyList(), listed = false, shows = { it.averageCharge != AverageCharge.NONE }),
    MOTOR_TEMP(VehicleCard.MOTORS, listOf("frontMotorTempC", "rearMotorTempC")),
    INVERTER_TEMP(VehicleCard.MOTORS, listOf("frontInverterTempC", "rearInverterTempC")),
    MOTOR_RPM(VehicleCard.MOTORS, listOf("frontMotorRpm", "rearMotorRpm")),
    PEDALS(VehicleCard.MOTORS, listOf("acceleratorPct", "brakePct")),
    MOTOR_CURRENT(VehicleCard.MOTORS, listOf("frontMotorCurrentA", "rearMotorCurrentA")),
    CABIN_TEMPS(VehicleCard.CLIMATE, listOf("cabinTempC", "outsideTempC"), inHero = true),
    CLIMATE_ON(VehicleCard.CLIMATE, listOf("acPower")),
    SET_TEMP(VehicleCard.CLIMATE, listOf("acSetpointC")),
    FAN(VehicleCard.CLIMATE, listOf("fanLevel")),
    COMPRESSOR(VehicleCard.CLIMATE, listOf("compressorW")),
    AIR(VehicleCard.CLIMATE, listOf("recirculation")),
    CLIMATE_MODE(VehicleCard.CLIMATE, listOf("acCtrlMode")),
    DEFROST(VehicleCard.CLIMATE, listOf("frontDefrost")),
    TYRE_PRESSURE(VehicleCard.TYRES, VehicleReadout.TYRE_PRESSURES.values.toList()),
    TYRE_TEMP(VehicleCard.TYRES, VehicleReadout.TYRE_TEMPERATURES.values.toList()),
    LOCK(VehicleCard.BODY, listOf("doorLockState")),
    DOORS(VehicleCard.BODY, VehicleBoardKt.BODY_DOORS),
    WINDOWS(VehicleCard.BODY, VehicleBoardKt.BODY_WINDOWS),
    SUNROOF(VehicleCard.BODY, listOf("sunroofPct")),
    HOOD(VehicleCard.BODY, listOf("hood")),
    FRONT_TRUNK(VehicleCard.BODY, listOf("frontTrunkPosition")),
    TRUNK(VehicleCard.BODY, listOf("tailgatePosition")),
    KEY_BATTERY(VehicleCard.BODY, listOf("keyFobBattery")),
    LOW_BEAM(VehicleCard.LIGHTS, listOf("lowBeam")),
    HIGH_BEAM(VehicleCard.LIGHTS, listOf("highBeam")),
    DRL(VehicleCard.LIGHTS, listOf("drl")),
    SIDE_LIGHTS(VehicleCard.LIGHTS, listOf("sideLights")),
    TURN_SIGNALS(VehicleCard.LIGHTS, listOf("turnSignalMask")),
    AUTO_WIPERS(VehicleCard.LIGHTS, listOf("rainSensingEnabled")),
    RAIN(VehicleCard.LIGHTS, listOf("rainSensingEnabled", "wiperRelay"), shows = { it.rain != RainState.UNKNOWN }),
    OUTSIDE_LIGHT(VehicleCard.LIGHTS, listOf("ambientLightLevel")),
    SEAT_OCCUPANCY(
        VehicleCard.SEATS,
        listOf("seatOccupancyFrontLeft", "seatOccupancyFrontRight"),
        shows = { r -> listOf("seatOccupancyFrontLeft", "seatOccupancyFrontRight").any { r.seat(it) != SeatOccupancy.UNKNOWN } },
    ),
    SEATBELTS(VehicleCard.SEATS, listOf("driverBelt", "passengerBelt")),
    SEAT_HEATING(VehicleCard.SEATS, listOf("driverSeatHeatLevel", "passengerSeatHeatLevel")),
    SEAT_VENTILATION(VehicleCard.SEATS, listOf("driverSeatVentLevel", "passengerSeatVentLevel")),
    REAR_SEATS(VehicleCard.SEATS, VehicleReadout.REAR_SEATS, shows = { it.rearSeatsReported.isNotEmpty() }),
    GEAR(VehicleCard.DRIVING, listOf("gear"), inHero = true),
    SPEED(VehicleCard.DRIVING, listOf("speedKmh"), inHero = true),
    DRIVE_MODE(VehicleCard.DRIVING, listOf("driveMode")),
    POWER_STATE(VehicleCard.DRIVING, listOf("powerState")),
    POWERTRAIN(VehicleCard.DRIVING, listOf("workMode")),
    ;

    /** Whether the field is drawn from the car's readings rather than worked out by the app. */
    val fromCar: Boolean get() = readings.isNotEmpty()

    /** Whether [readout] holds what this field needs. */
    fun isPresentIn(readout: VehicleReadout): Boolean = shows(readout)

    /** True when every reading of this field is one the car does not have. */
    fun absentFromCar(readout: VehicleReadout): Boolean =
        fromCar && readings.all { it in readout.absentOnThisCar }

    /** True when the field is named in the footer because the car does not have it. */
    fun namedWhenAbsent(readout: VehicleReadout): Boolean = listed && absentFromCar(readout)

    companion object {
        /** The fields [readout] holds. */
        fun present(readout: VehicleReadout): Set<VehicleField> =
            entries.filterTo(LinkedHashSet()) { it.isPresentIn(readout) }
    }
}
