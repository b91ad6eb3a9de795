/*
 * Holds a fixed catalogue of vehicle signals as ParamDef values, built once when the DefaultParams
 * object is first used. Each entry in ALL goes through the private param helper. The helper turns
 * a module, id and size triple into the default Address and maps short option names onto ParamDef
 * fields, for example bitFlag onto holdLastRealValue, presenceOnly onto unverified and reported
 * onto polled. Initialisation runs top to bottom: ALL is built, the init block rejects duplicate
 * names, then BY_NAME indexes the finished list. The name lists at the end pick entries out of the
 * catalogue by their name strings.
 */
package dev.landarex.core.param

import dev.landarex.core.car.DecodeKind
import dev.landarex.core.car.Envelopes
import dev.landarex.core.car.SentinelPolicy

/**
 * The built-in curated parameter set: one read-only [ParamDef] per signal, with its primary address,
 * decode kind and valid range.
 */
object DefaultParams {
    /**
     * Each entry passes name, module, id, size, label and decode kind by position, then only the
     * named options that differ from the defaults. Across this list a Float32 decode always pairs
     * with size 7 and every other kind with size 5. Ids above the Int range, such as 0x94400008,
     * are Long literals in Kotlin, so toInt() is needed to fit the Int parameter; it keeps the low
     * 32 bits and yields a negative Int. Without a range argument the envelope stays null, as for
     * the TempC and TempCOffset40 entries and most EnumInt ones; driveMode is the EnumInt entry
     * that keeps 1.0..255.0.
     */
    val ALL: List<ParamDef> = listOf(
        // --- Battery / power ---
        param(
            "soc", 0x3F6, 0x4A505038, 7, "Statistic.STATISTIC_ELEC_PERCENTAGE",
            DecodeKind.Float32, Envelopes.SOC_PERCENT, description = "state of charge, %",
        ),
        // Raw odometer is in tenths of a km (×0.1); displayed as whole km.
        param(
            "odometer", 0x3F6, 0x4A502010, 5, "Statistic.STATISTIC_TOTAL_MILEAGE",
            DecodeKind.ScaledInt(0.1), Envelopes.ODOMETER_KM,
            displayKind = DecodeKind.ScaledInt(1.0), bitFlag = true,
            description = "odometer, km",
        ),
        param(
            "lifetimeEnergyKwh", 0x3F6, 0x3D906030, 7, "Statistic.STATISTIC_TOTAL_ELEC_CONSUMPTION",
            DecodeKind.Float32, 0.0..1_000_000.0, description = "lifetime energy, kWh",
        ),
        param(
            "lifetimeAvgKwhPer100", 0x3F6, 0x4A501030, 7, "Statistic.STATISTIC_TOTAL_ELEC_CON_PHM",
            DecodeKind.Float32, 0.0..200.0, reported = false, description = "lifetime average, kWh/100km",
        ),
        param(
            "batteryPowerKw", 0x3F4, 0x14400020, 5, "Engine.ENGINE_POWER",
            DecodeKind.RawInt, -1000.0..1000.0, description = "battery power, kW",
        ),

        // --- Speed ---
        param(
            "speedKmh", 0x3F5, 0x94400008.toInt(), 7, "Speed.SPEED_AUTO_SPEED",
            DecodeKind.Float32, Envelopes.SPEED_KMH, description = "vehicle speed, km/h",
        ),

        // --- Transmission / states ---
        param(
            "gear", 0x3F3, 0x21200038, 5, "Gearbox.GEARBOX_AUTO_MODE_TYPE",
            DecodeKind.EnumInt, description = "gear",
        ),
        param(
            "powerState", 0x3FF, 0x12D00020, 5, "Setting.SET_VEHICLE_STATE",
            DecodeKind.EnumInt, description = "global power state",
        ),
        // Drive mode & work mode (energy module 1006).
        param(
            "driveMode", 0x3EE, 0x2120000E, 5, "Energy.ENERGY_OPERATION_MODE",
            DecodeKind.EnumInt, 1.0..255.0, bitFlag = true, description = "drive mode",
        ),
        param(
            "workMode", 0x3EE, 0x34200024, 5, "Energy.ENERGY_MODE_INSTRUMENT",
            DecodeKind.EnumInt, presenceOnly = true, description = "work mode",
        ),
        // Accelerator & brake pedals.
        param(
            "acceleratorPct", 0x3F5, 0x34200008, 5, "Speed.SPEED_ACCELERATOR_S",
            DecodeKind.Percent, Envelopes.PEDAL_PERCENT, description = "accelerator, %",
        ),
        param(
            "brakePct", 0x3F5, 0x34200010, 5, "Speed.SPEED_BRAKE_S",
            DecodeKind.Percent, Envelopes.PEDAL_PERCENT, description = "brake, %",
        ),
        // --- Powertrain ---
        param(
            "frontMotorRpm", 0x3F4, 0x44100008, 5, "Engine.ENGINE_FRONT_MOTOR_SPEED",
            DecodeKind.RawInt, Envelopes.MOTOR_RPM, sentinelPolicy = SentinelPolicy.DEFAULT, description = "front motor rpm",
        ),
        param(
            "rearMotorRpm", 0x3F4, 0x25100008, 5, "Engine.ENGINE_REAR_MOTOR_SPEED",
            DecodeKind.RawInt, Envelopes.MOTOR_RPM, description = "rear motor rpm",
        ),

        // --- BMS / health ---
        param(
            "soh", 0x3F6, 0x44400028, 5, "Statistic.STATISTIC_BATTERY_HEALTHY_INDEX",
            DecodeKind.Percent, Envelopes.SOH_PERCENT, reported = false, description = "state of health, %",
        ),
        // Cell voltages: raw mV scaled ×0.001 to V.
        param(
            "cellVoltageMaxV", 0x3F6, 0x44600030, 5, "Statistic.STATISTIC_HIGHEST_BATTERY_VOLTAGE",
            DecodeKind.ScaledInt(0.001), Envelopes.CELL_VOLTAGE_V, description = "highest cell voltage, V",
        ),
        param(
            "cellVoltageMinV", 0x3F6, 0x44600010, 5, "Statistic.STATISTIC_LOWEST_BATTERY_VOLTAGE",
            DecodeKind.ScaledInt(0.001), Envelopes.CELL_VOLTAGE_V, description = "lowest cell voltage, V",
        ),
        // Cell temperatures: raw value offset by 40 °C.
        param(
            "cellTempMaxC", 0x3F6, 0x44700020, 5, "Statistic.STATISTIC_HIGHEST_BATTERY_TEMP",
            DecodeKind.TempCOffset40, description = "highest cell temperature, C",
        ),
        param(
            "cellTempMinC", 0x3F6, 0x44700010, 5, "Statistic.STATISTIC_LOWEST_BATTERY_TEMP",
            DecodeKind.TempCOffset40, description = "lowest cell temperature, C",
        ),
        // HV pack state.
        param(
            "hvVoltageV", 0x3F1, 0x44400008, 5, "Charging.CHARGING_CHARGE_BATTERY_VOLT",
            DecodeKind.RawInt, Envelopes.HV_VOLTAGE_V, description = "HV pack voltage, V",
        ),
        param(
            "hvCurrentA", 0x3F1, 0x44400018, 7, "Charging.CHARGING_CHARGE_CURRENT",
            DecodeKind.Float32, -2000.0..2000.0, description = "HV pack current, A",
        ),
        // BMS charge & discharge power limits.
        param(
            "bmsMaxChargeKw", 0x3F6, 0x34500018, 5, "Statistic.STATISTIC_MAX_CHARGE_POWER_ALLOW",
            DecodeKind.ScaledInt(0.1), 0.0..1000.0, description = "BMS max charge power, kW",
        ),
        param(
            "bmsAvailableDischargeKw", 0x3F6, 0x44400038, 5, "Statistic.STATISTIC_BATTERY_AVAILABLE_POWER",
            DecodeKind.RawInt, Envelopes.BMS_DISCHARGE_KW, description = "BMS available discharge, kW",
        ),
        // Pack-to-body insulation resistance (GB module 1039), not reported.
        param(
            "insulationKohm", 0x40F, 0x43A00018, 5, "Gb.GB_BMC_INSULATION_VALUE",
            DecodeKind.RawInt, Envelopes.INSULATION_KOHM, reported = false,
            description = "pack-to-body insulation, kOhm",
        ),
        param(
            "auxVoltageV", 0x3E9, 0x43400028, 7, "Ota.OTA_BATTERY_POWER_VOLTAGE",
            DecodeKind.Float32, Envelopes.AUX_VOLTAGE_V, description = "12 V auxiliary, V",
        ),

        // --- Charging ---
        param(
            "gunState", 0x3F1, 0x34400032, 5, "Charging.CHARGING_GUN_CONNECT_STATE",
            DecodeKind.EnumInt, description = "charge gun connect state",
        ),
        param(
            "chargingType", 0x3F1, 0x34400038, 5, "Charging.CHARGING_TYPE",
            DecodeKind.EnumInt, description = "charging type",
        ),
        param(
            "bmsChargingState", 0x3F1, 0x34400018, 5, "Charging.CHARGING_BATTERRY_DEVICE_STATE",
            DecodeKind.EnumInt, description = "BMS charging state",
        ),
        param(
            "sessionEnergyKwh", 0x3F1, 0x27C00018, 7, "Charging.CHARGING_CAPACITY",
            DecodeKind.Float32, 0.0..1000.0, description = "energy charged this session, kWh",
        ),
        param(
            "batteryChemistry", 0x3F1, 0x9900004F.toInt(), 5, "Charging.CHARGING_BATTERY_TYPE",
            DecodeKind.EnumInt, reported = false, description = "battery chemistry",
        ),
        // Charger-connect backup signals, read for presence only.
        param(
            "chargerConnectState", 0x3F1, 0x0550000D, 5, "Charging.CHARGING_CHARGER_CONNECT_STATE",
            DecodeKind.EnumInt, presenceOnly = true, description = "charger connect state (backup)",
        ),
        param(
            "clusterChargeIndicator", 0x3EF, 0x2A60002C, 5, "Instrument.INSTRUMENT_2IN1_FAULT_POWER_BATTERY_CHARGE_CONNECT_INDICATOR",
            DecodeKind.EnumInt, presenceOnly = true, description = "cluster charge-connect indicator (backup)",
        ),

        // --- Climate ---
        param(
            "cabinTempC", 0x3E8, 0x3D800030, 5, "Ac.AC_TEMP_INSIDE",
            DecodeKind.TempC, description = "cabin temperature, C",
        ),
        param(
            "outsideTempC", 0x3E8, 0x40400038, 5, "Ac.AC_TEMP_OUT",
            DecodeKind.TempC, description = "outside temperature, C",
        ),
        param(
            "acPower", 0x3E8, 0x40400010, 5, "Ac.AC_POWER_STATE",
            DecodeKind.EnumInt, description = "AC on/off",
        ),
        param(
            "acSetpointC", 0x3E8, 0x40400028, 5, "Ac.AC_TEMP_MAIN",
            DecodeKind.TempC, description = "AC setpoint, C",
        ),
        param(
            "fanLevel", 0x3E8, 0x4040001C, 5, "Ac.AC_WIND_LEVEL",
            DecodeKind.RawInt, 0.0..10.0, description = "fan level",
        ),
        param(
            "recirculation", 0x3E8, 0x40400014, 5, "Ac.AC_CYCLE_MODE",
            DecodeKind.EnumInt, description = "recirculation",
        ),
        param(
            "blowDirection", 0x3E8, 0x40400018, 5, "Ac.AC_WIND_MODE",
            DecodeKind.EnumInt, description = "blow direction",
        ),
        param(
            "acCtrlMode", 0x3E8, 0x40400012, 5, "Ac.AC_CTRL_MODE",
            DecodeKind.EnumInt, description = "AC auto/manual",
        ),
        param(
            "frontDefrost", 0x3E8, 0x40400016, 5, "Ac.AC_DEFROST_FRONT_STATE",
            DecodeKind.EnumInt, description = "front defrost",
        ),
        param(
            "compressorW", 0x3E8, 0x3D800038, 5, "Power.POWER_COMPRESSOR_CONSUME_POWER",
            DecodeKind.RawInt, Envelopes.COMPRESSOR_W, description = "compressor draw, W",
        ),
        param(
            "driverSeatHeatLevel", 0x3E8, 0x29E0001C, 5, "Ac.AC_MAIN_DRIVE_SEAT_HEATING_LEVEL",
            DecodeKind.RawInt, 0.0..5.0, description = "driver seat heat level",
        ),
        param(
            "driverSeatVentLevel", 0x3E8, 0x29E00018, 5, "Ac.AC_MAIN_DRIVE_SEAT_VENTILATING_LEVEL",
            DecodeKind.RawInt, 0.0..5.0, description = "driver seat vent level",
        ),
        param(
            "passengerSeatHeatLevel", 0x3E8, 0x2A70001C, 5, "Ac.AC_PASSENGER_SEAT_HEATING_LEVEL",
            DecodeKind.RawInt, 0.0..5.0, description = "passenger seat heat level",
        ),
        param(
            "passengerSeatVentLevel", 0x3E8, 0x2A700018, 5, "Ac.AC_PASSENGER_SEAT_VENTILATING_LEVEL",
            DecodeKind.RawInt, 0.0..5.0, description = "passenger seat vent level",
        ),
        // Driver-seat on/off status: 1=on, 2=off.
        param(
            "driverSeatVentStatus", 0x3E8, 0x29E00008, 5, "Ac.AC_MAIN_DRIVE_SEAT_VENTILATING_STATUS",
            DecodeKind.EnumInt, description = "driver seat vent status (1=on, 2=off)",
        ),
        param(
            "driverSeatHeatStatus", 0x3E8, 0x29E0000C, 5, "Ac.AC_MAIN_DRIVE_SEAT_HEATING_STATUS",
            DecodeKind.EnumInt, description = "driver seat heat status (1=on, 2=off)",
        ),

        // --- Bodywork ---
        param(
            "doorFrontLeft", 0x3E9, 0x29400008, 5, "Bodywork.BODYWORK_LEFT_HAND_FRONT_DOOR",
            DecodeKind.EnumInt, description = "door front-left",
        ),
        param(
            "doorFrontRight", 0x3E9, 0x2940000A, 5, "Bodywork.BODYWORK_RIGHT_HAND_FRONT_DOOR",
            DecodeKind.EnumInt, description = "door front-right",
        ),
        param(
            "doorRearLeft", 0x3E9, 0x2940000C, 5, "Bodywork.BODYWORK_LEFT_HAND_REAR_DOOR",
            DecodeKind.EnumInt, description = "door rear-left",
        ),
        param(
            "doorRearRight", 0x3E9, 0x2940000E, 5, "Bodywork.BODYWORK_RIGHT_HAND_REAR_DOOR",
            DecodeKind.EnumInt, description = "door rear-right",
        ),
        param(
            "windowFrontLeftPct", 0x3E9, 0x38800018, 5, "Bodywork.BODYWORK_WINDOW_LEFT_FRONT_PERCENT",
            DecodeKind.Percent, description = "window front-left, %",
        ),
        param(
            "windowFrontRightPct", 0x3E9, 0x4B900010, 5, "Bodywork.BODYWORK_WINDOW_RIGHT_FRONT_PERCENT",
            DecodeKind.Percent, presenceOnly = true, description = "window front-right, %",
        ),
        param(
            "windowRearLeftPct", 0x3E9, 0x38800020, 5, "Bodywork.BODYWORK_WINDOW_LEFT_REAR_PERCENT",
            DecodeKind.Percent, description = "window rear-left, %",
        ),
        // Also read from an alternate fallback address.
        param(
            "windowRearRightPct", 0x3E9, 0x38800030, 5, "Bodywork.BODYWORK_WINDOW_RIGHT_REAR_PERCENT",
            DecodeKind.Percent, fallbackAddress = Address(0x3E9, 0x4B900018, 5), description = "window rear-right, %",
        ),
        param(
            "sunroofPct", 0x3E9, 0x41A00008, 5, "Bodywork.BODYWORK_MOON_ROOF_OPEN_PERCENT",
            DecodeKind.Percent, description = "sunroof aperture, %",
        ),
        // Sunroof presence signals.
        param(
            "sunroofPanoramaOnline", 0x3E9, 0x00099356, 5, "Bodywork.BODYWORK_PANORAMA_SUNROOF_ONLINE",
            DecodeKind.EnumInt, presenceOnly = true, description = "panorama sunroof present/online",
        ),
        param(
            "sunroofInitState", 0x3E9, 0x41A00018, 5, "Bodywork.BODYWORK_SUNROOF_INIT_STATE",
            DecodeKind.EnumInt, presenceOnly = true, description = "sunroof init state (presence)",
        ),
        param(
            "sunroofWindoblindInitState", 0x3E9, 0x41A0001A, 5, "Bodywork.BODYWORK_SUNROOF_WINDOBLIND_INIT_STATE",
            DecodeKind.EnumInt, presenceOnly = true, description = "sunroof sunshade/windoblind init state (presence)",
        ),
        param(
            "tailgatePosition", 0x3E9, 0x40100010, 5, "Bodywork.BODYWORK_BACKDOOR_CURRENT_POSITION",
            DecodeKind.EnumInt, presenceOnly = true, description = "tailgate position",
        ),
        param(
            "frontTrunkPosition", 0x3E9, 0x44F00010, 5, "Bodywork.BODYWORK_FRONT_HATCH_CURRENT_POSITION",
            DecodeKind.EnumInt, description = "front trunk position",
        ),
        param(
            "hood", 0x3E9, 0x2940001C, 5, "Bodywork.BODYWORK_HOOD",
            DecodeKind.EnumInt, description = "hood",
        ),
        // Locks & mirrors.
        param(
            "doorLockState", 0x408, 0x40700008, 5, "Ota.OTA_LF_DOOR_LOCK",
            DecodeKind.EnumInt, description = "door lock state (1=unlocked, 2=locked)",
        ),
        param(
            "mirrorState", 0x417, 0x3C50002F, 5, "Rear.REAR_VIEW_MIRROR_STATE",
            DecodeKind.EnumInt, reported = false, description = "side mirrors (1=folded, 2=open)",
        ),

        // --- Tyres ---
        param(
            "tyrePressureFl", 0x3F8, 0x99000124.toInt(), 5, "Tyre.TYRE_PRESSURE_VALUE_LEFT_FRONT",
            DecodeKind.KPa, 0.0..1000.0, description = "tyre pressure FL, kPa",
        ),
        param(
            "tyrePressureFr", 0x3F8, 0x99000128.toInt(), 5, "Tyre.TYRE_PRESSURE_VALUE_RIGHT_FRONT",
            DecodeKind.KPa, 0.0..1000.0, description = "tyre pressure FR, kPa",
        ),
        param(
            "tyrePressureRl", 0x3F8, 0x9900012C.toInt(), 5, "Tyre.TYRE_PRESSURE_VALUE_LEFT_REAR",
            DecodeKind.KPa, 0.0..1000.0, description = "tyre pressure RL, kPa",
        ),
        param(
            "tyrePressureRr", 0x3F8, 0x99000130.toInt(), 5, "Tyre.TYRE_PRESSURE_VALUE_RIGHT_REAR",
            DecodeKind.KPa, 0.0..1000.0, description = "tyre pressure RR, kPa",
        ),
        // Tyre temperatures from the instrument cluster (1007).
        param(
            "tyreTempFl", 0x3EF, 0x4A50A018, 5, "Instrument.INSTRUMENT_2IN1_LF_TYRE_TEMPERATURE",
            DecodeKind.RawInt, Envelopes.TYRE_TEMP_C, description = "tyre temperature FL, C",
        ),
        param(
            "tyreTempFr", 0x3EF, 0x4A50A024, 5, "Instrument.INSTRUMENT_2IN1_RF_TYRE_TEMPERATURE",
            DecodeKind.RawInt, Envelopes.TYRE_TEMP_C, description = "tyre temperature FR, C",
        ),
        param(
            "tyreTempRl", 0x3EF, 0x4A50A030, 5, "Instrument.INSTRUMENT_2IN1_LB_TYRE_TEMPERATURE",
            DecodeKind.RawInt, Envelopes.TYRE_TEMP_C, description = "tyre temperature RL, C",
        ),
        param(
            "tyreTempRr", 0x3EF, 0x4A50A03C, 5, "Instrument.INSTRUMENT_2IN1_RB_TYRE_TEMPERATURE",
            DecodeKind.RawInt, Envelopes.TYRE_TEMP_C, description = "tyre temperature RR, C",
        ),

        // --- Drivetrain ---
        // Motor and inverter temperatures (GB module 1039).
        param(
            "frontMotorTempC", 0x40F, 0x44D00010, 5, "Gb.GB_FRONT_MOTOR_TEMP",
            DecodeKind.RawInt, Envelopes.DRIVETRAIN_TEMP_C, description = "front motor temperature, C",
        ),
        param(
            "rearMotorTempC", 0x40F, 0x44E00010, 5, "Gb.GB_TREAR_MOTOR_TEMP",
            DecodeKind.RawInt, Envelopes.DRIVETRAIN_TEMP_C, description = "rear motor temperature, C",
        ),
        param(
            "frontInverterTempC", 0x40F, 0x44D00008, 5, "Gb.GB_FRONT_MOTOR_IPM_TEMP",
            DecodeKind.RawInt, Envelopes.DRIVETRAIN_TEMP_C, description = "front inverter temperature, C",
        ),
        param(
            "rearInverterTempC", 0x40F, 0x44E00008, 5, "Gb.GB_REAR_MOTOR_IPM_TEMP",
            DecodeKind.RawInt, Envelopes.DRIVETRAIN_TEMP_C, description = "rear inverter temperature, C",
        ),
        // Motor currents.
        param(
            "frontMotorCurrentA", 0x3F1, 0x46C00008, 7, "Charging.CHARGING_DRIVER_MOTOR_CURRENT",
            DecodeKind.Float32, -2000.0..2000.0, description = "front drive motor current, A",
        ),
        param(
            "rearMotorCurrentA", 0x3F1, 0x46C00018, 7, "Charging.CHARGING_REAR_DRIVER_MOTOR_CURRENT",
            DecodeKind.Float32, -2000.0..2000.0, description = "rear drive motor current, A",
        ),
        // --- Exterior lighting ---
        param(
            "lowBeam", 0x3EC, 0x38A0000A, 5, "Light.LIGHT_LOW_BEAM_LIGHT",
            DecodeKind.EnumInt, description = "low beam",
        ),
        param(
            "highBeam", 0x3EC, 0x38A0000C, 5, "Light.LIGHT_HIGH_BEAM_LIGHT",
            DecodeKind.EnumInt, description = "high beam",
        ),
        param(
            "sideLights", 0x3EC, 0x38A00008, 5, "Light.LIGHT_SIDE_LIGHT",
            DecodeKind.EnumInt, description = "side lights",
        ),
        param(
            "drl", 0x3EC, 0x49603010, 5, "Light.LIGHT_CMD_DAY_RUNNING_LIGHT_STATE",
            DecodeKind.EnumInt, description = "daytime running lights",
        ),
        param(
            "turnSignalMask", 0x3EC, 0x38A0002C, 5, "Light.LIGHT_TURN_SIGNAL_LIGHT",
            DecodeKind.EnumInt, description = "turn signal mask",
        ),

        // --- Driver assist / sensing ---
        param(
            "ambientLightLevel", 0x413, 0x12D00014, 5, "Sensor.SENSOR_LIGHT",
            DecodeKind.EnumInt, presenceOnly = true, description = "ambient light level",
        ),
        param(
            "wiperRelay", 0x416, 0x4FB00026, 5, "Wiper.WIPER_RELAY_STATE",
            DecodeKind.EnumInt, description = "wiper relay",
        ),
        param(
            "rainSensingEnabled", 0x416, 0x1330001E, 5, "Setting.SET_AUTO_RAIN_WIPER_SWITCH",
            DecodeKind.EnumInt, description = "rain-sensing wipers enabled",
        ),
        param(
            "keyFobBattery", 0x3F6, 0x18000010, 5, "Statistic.STATISTIC_KEY_BATTERY_LEVEL",
            DecodeKind.EnumInt, reported = false, description = "key-fob battery",
        ),

        // --- Driver state / seating ---
        param(
            "driverBelt",
            0x3EF, 0x29400018, 5, "Instrument.INSTRUMENT_DD_MAIN_SAFETYBELT_STATE",
            DecodeKind.EnumInt, description = "driver belt",
        ),
        param(
            "passengerBelt",
            0x412, 0x12D0003F, 5, "Safety.SAFETY_BELT_COMMAND_AREA_DEPUTY",
            DecodeKind.EnumInt, description = "passenger belt",
        ),
        // Seat occupancy per position.
        param(
            "seatOccupancyFrontLeft", 0x412, 0x31200040, 5, "Safety.SAFETY_BELT_PASSENGER_COMMAND_FRONT_ROW_SEAT_LEFT",
            DecodeKind.EnumInt, description = "seat occupancy front-left",
        ),
        param(
            "seatOccupancyFrontRight", 0x412, 0x31200016, 5, "Safety.SAFETY_BELT_PASSENGER_COMMAND_FRONT_ROW_SEAT_RIGHT",
            DecodeKind.EnumInt, description = "seat occupancy front-right",
        ),
        param(
            "seatOccupancyRearLeft", 0x412, 0x31200018, 5, "Safety.SAFETY_BELT_PASSENGER_COMMAND_SECOND_ROW_SEAT_LEFT",
            DecodeKind.EnumInt, description = "seat occupancy rear-left",
        ),
        param(
            "seatOccupancyRearMiddle", 0x412, 0x3120001A, 5, "Safety.SAFETY_BELT_PASSENGER_COMMAND_SECOND_ROW_SEAT_MID",
            DecodeKind.EnumInt, description = "seat occupancy rear-middle",
        ),
        param(
            "seatOccupancyRearRight", 0x412, 0x3120001C, 5, "Safety.SAFETY_BELT_PASSENGER_COMMAND_SECOND_ROW_SEAT_RIGHT",
            DecodeKind.EnumInt, description = "seat occupancy rear-right",
        ),
    )

    /**
     * An object initialises its properties and init blocks in declaration order, so this check
     * must stay below ALL to see the finished list and above BY_NAME so that the map is only built
     * from a list already known to be free of repeats. For example, two entries both named "soc"
     * would give groupBy a "soc" key holding a list of size 2. The filter keeps only that key, so
     * dupes becomes the set {soc}. A list with all distinct names leaves dupes empty and the check
     * passes.
     */
    init {
        // Every param name must be unique.
        val dupes = ALL.groupBy { it.name }.filter { it.value.size > 1 }.keys
        // require throws IllegalArgumentException carrying the duplicate names. Because this runs
        // while the object is being initialised, the first access to anything in DefaultParams
        // fails, and the JVM reports it as ExceptionInInitializerError; later accesses fail as
        // well. A repeated name therefore shows up at startup. Without the check, associateBy in
        // BY_NAME would keep only the last entry for each key, and the earlier definition would
        // silently disappear from name lookups.
        require(dupes.isEmpty()) { "duplicate parameter names: $dupes" }
    }

    /**
     * Maps the positional (module, id, size) triple to the default Address and passes label
     * through as ParamDef.symbol. Being a function rather than a property, it can be called from
     * ALL above even though it is declared later. The defaults leave the signal reported, not
     * presence-only and without a fallback address. They also set displayKind to the decode kind,
     * description to the name, bitFlag to false, and sentinelPolicy to SentinelPolicy.DEFAULT.
     * odometer is the one entry that overrides displayKind: it decodes with a 0.1 scale but
     * displays with ScaledInt(1.0). windowRearRightPct is the only entry with a fallbackAddress.
     */
    private fun param(
        name: String, module: Int, id: Int, size: Int, label: String, kind: DecodeKind,
        range: ClosedFloatingPointRange<Double>? = null, displayKind: DecodeKind = kind,
        fallbackAddress: Address? = null, reported: Boolean = true, presenceOnly: Boolean = false,
        sentinelPolicy: SentinelPolicy = SentinelPolicy.DEFAULT, bitFlag: Boolean = false, description: String = name,
    ) = ParamDef(
        name = name, default = Address(module, id, size), symbol = label, decode = kind, decodeWhenRelocated = displayKind,
        envelope = range, alternative = fallbackAddress, polled = reported, unverified = presenceOnly,
        sentinels = sentinelPolicy, holdLastRealValue = bitFlag, description = description,
    )

    /**
     * Built after the duplicate check, so each name maps to exactly one ParamDef. For example,
     * BY_NAME["odometer"] returns the entry decoded with ScaledInt(0.1), displayed with
     * ScaledInt(1.0) and with holdLastRealValue set. The name lists below are plain strings, and
     * nothing in this object checks them against BY_NAME, so a misspelt name would only show up as
     * a null lookup result. LICENCE_READS relies on PRIMARY_SIGNALS being declared before it. As a
     * Set, it joins the four state names and the three primary names into seven entries.
     */
    val BY_NAME: Map<String, ParamDef> = ALL.associateBy { it.name }

    /** Primary live signals. */
    val PRIMARY_SIGNALS: List<String> = listOf("soc", "odometer", "auxVoltageV")

    /** Power state, gear, speed and charge-gun state, plus the primary signals. */
    val LICENCE_READS: Set<String> = setOf("powerState", "gear", "speedKmh", "gunState") + PRIMARY_SIGNALS

    /** Params used as availability probes. */
    val AVAILABILITY_PROBES: List<String> = listOf("soc", "auxVoltageV", "outsideTempC", "gear")
}
