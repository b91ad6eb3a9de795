/*
 * Holds a fixed lookup table from parameter keys to their display wording and unit of measure,
 * built once when the class loads and shared through a single instance. Each key is a
 * case-sensitive camelCase string and maps to a ParamText that pairs a Wording constant with a
 * Measure, or with null when the value has no unit. Callers reach the table through INSTANCE and
 * getOF. The table is read only through the map that getOF returns, and no code here changes it
 * after it is built.
 */
package dev.landarex.core.text;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/** Unified param vocabulary — pure data. */
public final class ParamWords {
    /**
     * Sole instance, created before OF in textual order. That order is harmless only because the
     * private constructor does nothing. If the constructor ever read OF, it would see null,
     * because static fields are initialized top to bottom and OF would not yet be assigned.
     */
    public static final ParamWords INSTANCE = new ParamWords();
    /**
     * Built with Kotlin's mapOf over key–value pairs, so iteration follows the order the pairs are
     * written here, grouped by the section comments. If a key were listed twice, the later pair
     * would replace the earlier one and the map would hold one entry for it. Entries whose second
     * argument is null have no unit: "gear" maps to PARAM_GEAR with no Measure, while "soc" maps
     * to PARAM_SOC with PERCENT. Code reading the Measure must therefore handle null. A key that
     * is not listed, including one that differs only in case such as "SOC", has no entry, so a get
     * on it returns null under the Map contract.
     */
    private static final Map<String, ParamText> OF = MapsKt.mapOf(
        // Battery / powertrain
        TuplesKt.to("soc", new ParamText(Wording.PARAM_SOC, Measure.PERCENT)),
        TuplesKt.to("odometer", new ParamText(Wording.PARAM_ODOMETER, Measure.ODOMETER_KM)),
        TuplesKt.to("lifetimeEnergyKwh", new ParamText(Wording.PARAM_LIFETIME_ENERGY_KWH, Measure.KWH)),
        TuplesKt.to("lifetimeAvgKwhPer100", new ParamText(Wording.PARAM_LIFETIME_AVG_KWH_PER_100, Measure.KWH_PER_100KM)),
        TuplesKt.to("batteryPowerKw", new ParamText(Wording.PARAM_BATTERY_POWER_KW, Measure.KW)),
        // Driving / movement
        TuplesKt.to("speedKmh", new ParamText(Wording.PARAM_SPEED_KMH, Measure.KMH)),
        TuplesKt.to("gear", new ParamText(Wording.PARAM_GEAR, null)),
        TuplesKt.to("powerState", new ParamText(Wording.PARAM_POWER_STATE, null)),
        TuplesKt.to("driveMode", new ParamText(Wording.PARAM_DRIVE_MODE, null)),
        TuplesKt.to("workMode", new ParamText(Wording.PARAM_WORK_MODE, null)),
        TuplesKt.to("acceleratorPct", new ParamText(Wording.PARAM_ACCELERATOR_PCT, Measure.PERCENT)),
        TuplesKt.to("brakePct", new ParamText(Wording.PARAM_BRAKE_PCT, Measure.PERCENT)),
        TuplesKt.to("frontMotorRpm", new ParamText(Wording.PARAM_FRONT_MOTOR_RPM, Measure.RPM)),
        TuplesKt.to("rearMotorRpm", new ParamText(Wording.PARAM_REAR_MOTOR_RPM, Measure.RPM)),
        // Battery pack
        TuplesKt.to("soh", new ParamText(Wording.PARAM_SOH, Measure.PERCENT)),
        TuplesKt.to("cellVoltageMaxV", new ParamText(Wording.PARAM_CELL_VOLTAGE_MAX_V, Measure.VOLT)),
        TuplesKt.to("cellVoltageMinV", new ParamText(Wording.PARAM_CELL_VOLTAGE_MIN_V, Measure.VOLT)),
        TuplesKt.to("cellTempMaxC", new ParamText(Wording.PARAM_CELL_TEMP_MAX_C, Measure.CELSIUS)),
        TuplesKt.to("cellTempMinC", new ParamText(Wording.PARAM_CELL_TEMP_MIN_C, Measure.CELSIUS)),
        TuplesKt.to("hvVoltageV", new ParamText(Wording.PARAM_HV_VOLTAGE_V, Measure.VOLT)),
        TuplesKt.to("hvCurrentA", new ParamText(Wording.PARAM_HV_CURRENT_A, Measure.AMP)),
        TuplesKt.to("bmsMaxChargeKw", new ParamText(Wording.PARAM_BMS_MAX_CHARGE_KW, Measure.KW)),
        TuplesKt.to("bmsAvailableDischargeKw", new ParamText(Wording.PARAM_BMS_AVAILABLE_DISCHARGE_KW, Measure.KW)),
        TuplesKt.to("insulationKohm", new ParamText(Wording.PARAM_INSULATION_KOHM, Measure.KOHM)),
        TuplesKt.to("auxVoltageV", new ParamText(Wording.PARAM_AUX_VOLTAGE_V, Measure.VOLT)),
        // Charging
        TuplesKt.to("gunState", new ParamText(Wording.PARAM_GUN_STATE, null)),
        TuplesKt.to("chargingType", new ParamText(Wording.PARAM_CHARGING_TYPE, null)),
        TuplesKt.to("bmsChargingState", new ParamText(Wording.PARAM_BMS_CHARGING_STATE, null)),
        TuplesKt.to("sessionEnergyKwh", new ParamText(Wording.PARAM_SESSION_ENERGY_KWH, Measure.KWH)),
        TuplesKt.to("batteryChemistry", new ParamText(Wording.PARAM_BATTERY_CHEMISTRY, null)),
        TuplesKt.to("chargerConnectState", new ParamText(Wording.PARAM_CHARGER_CONNECT_STATE, null)),
        TuplesKt.to("clusterChargeIndicator", new ParamText(Wording.PARAM_CLUSTER_CHARGE_INDICATOR, null)),
        // HVAC
        TuplesKt.to("cabinTempC", new ParamText(Wording.PARAM_CABIN_TEMP_C, Measure.CELSIUS)),
        TuplesKt.to("outsideTempC", new ParamText(Wording.PARAM_OUTSIDE_TEMP_C, Measure.CELSIUS)),
        TuplesKt.to("acPower", new ParamText(Wording.PARAM_AC_POWER, null)),
        TuplesKt.to("acSetpointC", new ParamText(Wording.PARAM_AC_SETPOINT_C, Measure.CELSIUS)),
        TuplesKt.to("fanLevel", new ParamText(Wording.PARAM_FAN_LEVEL, null)),
        TuplesKt.to("recirculation", new ParamText(Wording.PARAM_RECIRCULATION, null)),
        TuplesKt.to("blowDirection", new ParamText(Wording.PARAM_BLOW_DIRECTION, null)),
        TuplesKt.to("acCtrlMode", new ParamText(Wording.PARAM_AC_CTRL_MODE, null)),
        TuplesKt.to("frontDefrost", new ParamText(Wording.PARAM_FRONT_DEFROST, null)),
        TuplesKt.to("compressorW", new ParamText(Wording.PARAM_COMPRESSOR_W, Measure.WATT)),
        // Seats / Body
        TuplesKt.to("driverSeatHeatLevel", new ParamText(Wording.PARAM_DRIVER_SEAT_HEAT_LEVEL, null)),
        TuplesKt.to("driverSeatVentLevel", new ParamText(Wording.PARAM_DRIVER_SEAT_VENT_LEVEL, null)),
        TuplesKt.to("passengerSeatHeatLevel", new ParamText(Wording.PARAM_PASSENGER_SEAT_HEAT_LEVEL, null)),
        TuplesKt.to("passengerSeatVentLevel", new ParamText(Wording.PARAM_PASSENGER_SEAT_VENT_LEVEL, null)),
        TuplesKt.to("driverSeatVentStatus", new ParamText(Wording.PARAM_DRIVER_SEAT_VENT_STATUS, null)),
        TuplesKt.to("driverSeatHeatStatus", new ParamText(Wording.PARAM_DRIVER_SEAT_HEAT_STATUS, null)),
        TuplesKt.to("doorFrontLeft", new ParamText(Wording.PARAM_DOOR_FRONT_LEFT, null)),
        TuplesKt.to("doorFrontRight", new ParamText(Wording.PARAM_DOOR_FRONT_RIGHT, null)),
        TuplesKt.to("doorRearLeft", new ParamText(Wording.PARAM_DOOR_REAR_LEFT, null)),
        TuplesKt.to("doorRearRight", new ParamText(Wording.PARAM_DOOR_REAR_RIGHT, null)),
        TuplesKt.to("windowFrontLeftPct", new ParamText(Wording.PARAM_WINDOW_FRONT_LEFT_PCT, Measure.PERCENT)),
        TuplesKt.to("windowFrontRightPct", new ParamText(Wording.PARAM_WINDOW_FRONT_RIGHT_PCT, Measure.PERCENT)),
        TuplesKt.to("windowRearLeftPct", new ParamText(Wording.PARAM_WINDOW_REAR_LEFT_PCT, Measure.PERCENT)),
        TuplesKt.to("windowRearRightPct", new ParamText(Wording.PARAM_WINDOW_REAR_RIGHT_PCT, Measure.PERCENT)),
        TuplesKt.to("sunroofPct", new ParamText(Wording.PARAM_SUNROOF_PCT, Measure.PERCENT)),
        TuplesKt.to("sunroofPanoramaOnline", new ParamText(Wording.PARAM_SUNROOF_PANORAMA_ONLINE, null)),
        TuplesKt.to("sunroofInitState", new ParamText(Wording.PARAM_SUNROOF_INIT_STATE, null)),
        TuplesKt.to("sunroofWindoblindInitState", new ParamText(Wording.PARAM_SUNROOF_WINDOBLIND_INIT_STATE, null)),
        TuplesKt.to("tailgatePosition", new ParamText(Wording.PARAM_TAILGATE_POSITION, null)),
        TuplesKt.to("frontTrunkPosition", new ParamText(Wording.PARAM_FRONT_TRUNK_POSITION, null)),
        TuplesKt.to("hood", new ParamText(Wording.PARAM_HOOD, null)),
        TuplesKt.to("doorLockState", new ParamText(Wording.PARAM_DOOR_LOCK_STATE, null)),
        TuplesKt.to("mirrorState", new ParamText(Wording.PARAM_MIRROR_STATE, null)),
        // Tyres
        TuplesKt.to("tyrePressureFl", new ParamText(Wording.PARAM_TYRE_PRESSURE_FL, Measure.KPA)),
        TuplesKt.to("tyrePressureFr", new ParamText(Wording.PARAM_TYRE_PRESSURE_FR, Measure.KPA)),
        TuplesKt.to("tyrePressureRl", new ParamText(Wording.PARAM_TYRE_PRESSURE_RL, Measure.KPA)),
        TuplesKt.to("tyrePressureRr", new ParamText(Wording.PARAM_TYRE_PRESSURE_RR, Measure.KPA)),
        TuplesKt.to("tyreTempFl", new ParamText(Wording.PARAM_TYRE_TEMP_FL, Measure.CELSIUS)),
        TuplesKt.to("tyreTempFr", new ParamText(Wording.PARAM_TYRE_TEMP_FR, Measure.CELSIUS)),
        TuplesKt.to("tyreTempRl", new ParamText(Wording.PARAM_TYRE_TEMP_RL, Measure.CELSIUS)),
        TuplesKt.to("tyreTempRr", new ParamText(Wording.PARAM_TYRE_TEMP_RR, Measure.CELSIUS)),
        // Motor temps
        TuplesKt.to("frontMotorTempC", new ParamText(Wording.PARAM_FRONT_MOTOR_TEMP_C, Measure.CELSIUS)),
        TuplesKt.to("rearMotorTempC", new ParamText(Wording.PARAM_REAR_MOTOR_TEMP_C, Measure.CELSIUS)),
        TuplesKt.to("frontInverterTempC", new ParamText(Wording.PARAM_FRONT_INVERTER_TEMP_C, Measure.CELSIUS)),
        TuplesKt.to("rearInverterTempC", new ParamText(Wording.PARAM_REAR_INVERTER_TEMP_C, Measure.CELSIUS)),
        // Motor currents
        TuplesKt.to("frontMotorCurrentA", new ParamText(Wording.PARAM_FRONT_MOTOR_CURRENT_A, Measure.AMP)),
        TuplesKt.to("rearMotorCurrentA", new ParamText(Wording.PARAM_REAR_MOTOR_CURRENT_A, Measure.AMP)),
        // Lights & Signals
        TuplesKt.to("lowBeam", new ParamText(Wording.PARAM_LOW_BEAM, null)),
        TuplesKt.to("highBeam", new ParamText(Wording.PARAM_HIGH_BEAM, null)),
        TuplesKt.to("sideLights", new ParamText(Wording.PARAM_SIDE_LIGHTS, null)),
        TuplesKt.to("drl", new ParamText(Wording.PARAM_DRL, null)),
        TuplesKt.to("turnSignalMask", new ParamText(Wording.PARAM_TURN_SIGNAL_MASK, null)),
        TuplesKt.to("ambientLightLevel", new ParamText(Wording.PARAM_AMBIENT_LIGHT_LEVEL, null)),
        TuplesKt.to("wiperRelay", new ParamText(Wording.PARAM_WIPER_RELAY, null)),
        TuplesKt.to("rainSensingEnabled", new ParamText(Wording.PARAM_RAIN_SENSING_ENABLED, null)),
        // Safety / Occupancy
        TuplesKt.to("keyFobBattery", new ParamText(Wording.PARAM_KEY_FOB_BATTERY, null)),
        TuplesKt.to("driverBelt", new ParamText(Wording.PARAM_DRIVER_BELT, null)),
        TuplesKt.to("passengerBelt", new ParamText(Wording.PARAM_PASSENGER_BELT, null)),
        TuplesKt.to("seatOccupancyFrontLeft", new ParamText(Wording.PARAM_SEAT_OCCUPANCY_FRONT_LEFT, null)),
        TuplesKt.to("seatOccupancyFrontRight", new ParamText(Wording.PARAM_SEAT_OCCUPANCY_FRONT_RIGHT, null)),
        TuplesKt.to("seatOccupancyRearLeft", new ParamText(Wording.PARAM_SEAT_OCCUPANCY_REAR_LEFT, null)),
        TuplesKt.to("seatOccupancyRearMiddle", new ParamText(Wording.PARAM_SEAT_OCCUPANCY_REAR_MIDDLE, null)),
        TuplesKt.to("seatOccupancyRearRight", new ParamText(Wording.PARAM_SEAT_OCCUPANCY_REAR_RIGHT, null))
    );

    /**
     * Private, so INSTANCE is the only object of this class. It must stay free of any reference to
     * OF because of the static initialization order described at INSTANCE.
     */
    private ParamWords() {}

    /**
     * Returns the same shared map object on every call, not a copy, so all callers observe one
     * table. Lookups go through the usual Map methods. For example, getOF().get("tyrePressureFl")
     * yields the ParamText with PARAM_TYRE_PRESSURE_FL and KPA, and a missing key yields null.
     */
    public final Map<String, ParamText> getOF() {
        return OF;
    }
}
