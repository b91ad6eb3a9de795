/*
 * Holds the string keys for car data properties as constants, so callers look values up by a
 * shared name instead of repeating literals. Each key is the constant's name in camelCase, and
 * where a name carries a unit such as Kmh, V or Pct the key keeps it. The class is a stateless
 * holder with one INSTANCE and a private constructor, and nothing in it reads or writes state.
 */
package dev.landarex.core.param;

/** Names of the car data properties. */
public final class P {
    /**
     * Each of these is a compile-time constant, so Java copies the text into every class that uses
     * it; a changed key text reaches those classes only once they are rebuilt.
     */
    public static final String CLUSTER_CHARGE_INDICATOR = "clusterChargeIndicator";
    /**
     * No two constants here share the same text; keeping it that way stops two names from meaning
     * one property.
     */
    public static final String SPEED_KMH = "speedKmh";
    public static final String SOC = "soc";
    public static final String SOH = "soh";
    public static final String BATTERY_POWER_KW = "batteryPowerKw";
    public static final String HV_VOLTAGE_V = "hvVoltageV";
    public static final String HV_CURRENT_A = "hvCurrentA";
    public static final String CELL_VOLTAGE_MIN_V = "cellVoltageMinV";
    public static final String CELL_VOLTAGE_MAX_V = "cellVoltageMaxV";
    public static final String CELL_TEMP_MIN_C = "cellTempMinC";
    public static final String CELL_TEMP_MAX_C = "cellTempMaxC";
    public static final String INSULATION_KOHM = "insulationKohm";
    public static final String BATTERY_CHEMISTRY = "batteryChemistry";
    public static final String GEAR = "gear";
    public static final String CHARGING_TYPE = "chargingType";
    /**
     * bmsChargingState, further down, is a separate key from chargingType and chargerConnectState.
     */
    public static final String CHARGER_CONNECT_STATE = "chargerConnectState";
    public static final String SESSION_ENERGY_KWH = "sessionEnergyKwh";
    public static final String LIFETIME_ENERGY_KWH = "lifetimeEnergyKwh";
    public static final String LIFETIME_AVG_KWH_PER_100 = "lifetimeAvgKwhPer100";
    public static final String BMS_AVAILABLE_DISCHARGE_KW = "bmsAvailableDischargeKw";
    public static final String BMS_MAX_CHARGE_KW = "bmsMaxChargeKw";
    public static final String FRONT_MOTOR_RPM = "frontMotorRpm";
    public static final String REAR_MOTOR_RPM = "rearMotorRpm";
    public static final String FRONT_MOTOR_CURRENT_A = "frontMotorCurrentA";
    public static final String REAR_MOTOR_CURRENT_A = "rearMotorCurrentA";
    /**
     * Unlike most numeric keys, odometer carries no unit in its name.
     */
    public static final String ODOMETER = "odometer";
    /**
     * The tyre, door, window and seat groups each repeat one key per position, tyres with short
     * suffixes such as Fl and the others spelled out as FrontLeft.
     */
    public static final String TYRE_PRESSURE_FL = "tyrePressureFl";
    public static final String TYRE_PRESSURE_FR = "tyrePressureFr";
    public static final String TYRE_PRESSURE_RL = "tyrePressureRl";
    public static final String TYRE_PRESSURE_RR = "tyrePressureRr";
    public static final String TYRE_TEMP_FL = "tyreTempFl";
    public static final String TYRE_TEMP_FR = "tyreTempFr";
    public static final String TYRE_TEMP_RL = "tyreTempRl";
    public static final String TYRE_TEMP_RR = "tyreTempRr";
    public static final String OUTSIDE_TEMP_C = "outsideTempC";
    public static final String CABIN_TEMP_C = "cabinTempC";
    public static final String DOOR_LOCK_STATE = "doorLockState";
    public static final String DRIVE_MODE = "driveMode";
    public static final String AUX_VOLTAGE_V = "auxVoltageV";
    public static final String LOW_BEAM = "lowBeam";
    public static final String HIGH_BEAM = "highBeam";
    public static final String DRL = "drl";
    public static final String SIDE_LIGHTS = "sideLights";
    public static final String TURN_SIGNAL_MASK = "turnSignalMask";
    public static final String WIPER_RELAY = "wiperRelay";
    public static final String FRONT_DEFROST = "frontDefrost";
    public static final String RECIRCULATION = "recirculation";
    public static final String BLOW_DIRECTION = "blowDirection";
    public static final String FAN_LEVEL = "fanLevel";
    public static final String AC_CTRL_MODE = "acCtrlMode";
    public static final String AC_SETPOINT_C = "acSetpointC";
    public static final String AC_POWER = "acPower";
    public static final String DRIVER_SEAT_HEAT_STATUS = "driverSeatHeatStatus";
    public static final String DRIVER_SEAT_HEAT_LEVEL = "driverSeatHeatLevel";
    public static final String DRIVER_SEAT_VENT_STATUS = "driverSeatVentStatus";
    public static final String DRIVER_SEAT_VENT_LEVEL = "driverSeatVentLevel";
    /**
     * Only the driver has separate heat and vent status keys; the passenger has level keys only.
     */
    public static final String PASSENGER_SEAT_HEAT_LEVEL = "passengerSeatHeatLevel";
    public static final String PASSENGER_SEAT_VENT_LEVEL = "passengerSeatVentLevel";
    public static final String HOOD = "hood";
    public static final String MIRROR_STATE = "mirrorState";
    public static final String AMBIENT_LIGHT_LEVEL = "ambientLightLevel";
    /**
     * The seat-occupancy, door and belt keys are interleaved rather than grouped; the order has no
     * effect, since each constant stands alone.
     */
    public static final String SEAT_OCCUPANCY_FRONT_LEFT = "seatOccupancyFrontLeft";
    public static final String DOOR_FRONT_LEFT = "doorFrontLeft";
    public static final String DOOR_FRONT_RIGHT = "doorFrontRight";
    public static final String DOOR_REAR_LEFT = "doorRearLeft";
    public static final String DOOR_REAR_RIGHT = "doorRearRight";
    public static final String DRIVER_BELT = "driverBelt";
    public static final String SEAT_OCCUPANCY_FRONT_RIGHT = "seatOccupancyFrontRight";
    public static final String PASSENGER_BELT = "passengerBelt";
    public static final String SEAT_OCCUPANCY_REAR_LEFT = "seatOccupancyRearLeft";
    public static final String SEAT_OCCUPANCY_REAR_MIDDLE = "seatOccupancyRearMiddle";
    public static final String SEAT_OCCUPANCY_REAR_RIGHT = "seatOccupancyRearRight";
    public static final String POWER_STATE = "powerState";
    public static final String ACCELERATOR_PCT = "acceleratorPct";
    public static final String BRAKE_PCT = "brakePct";
    public static final String TAILGATE_POSITION = "tailgatePosition";
    public static final String FRONT_TRUNK_POSITION = "frontTrunkPosition";
    public static final String RAIN_SENSING_ENABLED = "rainSensingEnabled";
    public static final String BMS_CHARGING_STATE = "bmsChargingState";
    public static final String FRONT_MOTOR_TEMP_C = "frontMotorTempC";
    public static final String REAR_MOTOR_TEMP_C = "rearMotorTempC";
    public static final String FRONT_INVERTER_TEMP_C = "frontInverterTempC";
    public static final String REAR_INVERTER_TEMP_C = "rearInverterTempC";
    public static final String COMPRESSOR_W = "compressorW";
    /**
     * Sunroof and window positions use the Pct suffix, like acceleratorPct and brakePct.
     */
    public static final String SUNROOF_PCT = "sunroofPct";
    public static final String SUNROOF_INIT_STATE = "sunroofInitState";
    /**
     * Windoblind is spelled this way in both the constant and its key.
     */
    public static final String SUNROOF_WINDOBLIND_INIT_STATE = "sunroofWindoblindInitState";
    public static final String SUNROOF_PANORAMA_ONLINE = "sunroofPanoramaOnline";
    public static final String WINDOW_FRONT_LEFT_PCT = "windowFrontLeftPct";
    public static final String WINDOW_FRONT_RIGHT_PCT = "windowFrontRightPct";
    public static final String WINDOW_REAR_LEFT_PCT = "windowRearLeftPct";
    public static final String WINDOW_REAR_RIGHT_PCT = "windowRearRightPct";
    public static final String GUN_STATE = "gunState";
    public static final String KEY_FOB_BATTERY = "keyFobBattery";
    /**
     * workMode is the last key; new keys belong above INSTANCE so the constants stay together.
     */
    public static final String WORK_MODE = "workMode";
    /**
     * INSTANCE is only the class's single object; every key is static, so none of them needs it.
     */
    public static final P INSTANCE = new P();

    /**
     * Private, so no other instance can be made.
     */
    private P() {}
}
