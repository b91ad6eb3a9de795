// Stands for the car's android.hardware.bydauto.BYDAutoFeatureIds, the feature-id constants class that
// core/bydauto/CatalogueHarvester lists by reflection (one nested class per namespace, public static
// int fields). It holds the features the app reads (core/param/DefaultParams), at the addresses the
// app's defaults name, so the harvested catalogue agrees with them.
package android.hardware.bydauto;

public final class BYDAutoFeatureIds {
    private BYDAutoFeatureIds() {}

    public static final class Statistic {
        private Statistic() {}
        public static final int STATISTIC_ELEC_PERCENTAGE = 1246777400;
        public static final int STATISTIC_TOTAL_MILEAGE = 1246765072;
        public static final int STATISTIC_TOTAL_ELEC_CONSUMPTION = 1032871984;
        public static final int STATISTIC_TOTAL_ELEC_CON_PHM = 1246761008;
        public static final int STATISTIC_BATTERY_HEALTHY_INDEX = 1145045032;
        public static final int STATISTIC_HIGHEST_BATTERY_VOLTAGE = 1147142192;
        public static final int STATISTIC_LOWEST_BATTERY_VOLTAGE = 1147142160;
        public static final int STATISTIC_HIGHEST_BATTERY_TEMP = 1148190752;
        public static final int STATISTIC_LOWEST_BATTERY_TEMP = 1148190736;
        public static final int STATISTIC_MAX_CHARGE_POWER_ALLOW = 877658136;
        public static final int STATISTIC_BATTERY_AVAILABLE_POWER = 1145045048;
        public static final int STATISTIC_KEY_BATTERY_LEVEL = 402653200;
    }

    public static final class Engine {
        private Engine() {}
        public static final int ENGINE_POWER = 339738656;
        public static final int ENGINE_FRONT_MOTOR_SPEED = 1141899272;
        public static final int ENGINE_REAR_MOTOR_SPEED = 621805576;
    }

    public static final class Speed {
        private Speed() {}
        public static final int SPEED_AUTO_SPEED = -1807745016;
        public static final int SPEED_ACCELERATOR_S = 874512392;
        public static final int SPEED_BRAKE_S = 874512400;
    }

    public static final class Gearbox {
        private Gearbox() {}
        public static final int GEARBOX_AUTO_MODE_TYPE = 555745336;
    }

    public static final class Setting {
        private Setting() {}
        public static final int SET_VEHICLE_STATE = 315621408;
        public static final int SET_AUTO_RAIN_WIPER_SWITCH = 321912862;
    }

    public static final class Energy {
        private Energy() {}
        public static final int ENERGY_OPERATION_MODE = 555745294;
        public static final int ENERGY_MODE_INSTRUMENT = 874512420;
    }

    public static final class Charging {
        private Charging() {}
        public static final int CHARGING_CHARGE_BATTERY_VOLT = 1145045000;
        public static final int CHARGING_CHARGE_CURRENT = 1145045016;
        public static final int CHARGING_GUN_CONNECT_STATE = 876609586;
        public static final int CHARGING_TYPE = 876609592;
        public static final int CHARGING_BATTERRY_DEVICE_STATE = 876609560;
        public static final int CHARGING_CAPACITY = 666894360;
        public static final int CHARGING_BATTERY_TYPE = -1728053169;
        public static final int CHARGING_CHARGER_CONNECT_STATE = 89128973;
        public static final int CHARGING_DRIVER_MOTOR_CURRENT = 1186988040;
        public static final int CHARGING_REAR_DRIVER_MOTOR_CURRENT = 1186988056;
    }

    public static final class Gb {
        private Gb() {}
        public static final int GB_BMC_INSULATION_VALUE = 1134559256;
        public static final int GB_FRONT_MOTOR_TEMP = 1154482192;
        public static final int GB_TREAR_MOTOR_TEMP = 1155530768;
        public static final int GB_FRONT_MOTOR_IPM_TEMP = 1154482184;
        public static final int GB_REAR_MOTOR_IPM_TEMP = 1155530760;
    }

    public static final class Ota {
        private Ota() {}
        public static final int OTA_BATTERY_POWER_VOLTAGE = 1128267816;
        public static final int OTA_LF_DOOR_LOCK = 1081081864;
    }

    public static final class Instrument {
        private Instrument() {}
        public static final int INSTRUMENT_2IN1_FAULT_POWER_BATTERY_CHARGE_CONNECT_INDICATOR = 710934572;
        public static final int INSTRUMENT_2IN1_LF_TYRE_TEMPERATURE = 1246797848;
        public static final int INSTRUMENT_2IN1_RF_TYRE_TEMPERATURE = 1246797860;
        public static final int INSTRUMENT_2IN1_LB_TYRE_TEMPERATURE = 1246797872;
        public static final int INSTRUMENT_2IN1_RB_TYRE_TEMPERATURE = 1246797884;
    }

    public static final class Ac {
        private Ac() {}
        public static final int AC_TEMP_INSIDE = 1031798832;
        public static final int AC_TEMP_OUT = 1077936184;
        public static final int AC_POWER_STATE = 1077936144;
        public static final int AC_TEMP_MAIN = 1077936168;
        public static final int AC_WIND_LEVEL = 1077936156;
        public static final int AC_CYCLE_MODE = 1077936148;
        public static final int AC_WIND_MODE = 1077936152;
        public static final int AC_CTRL_MODE = 1077936146;
        public static final int AC_DEFROST_FRONT_STATE = 1077936150;
        public static final int AC_MAIN_DRIVE_SEAT_HEATING_LEVEL = 702545948;
        public static final int AC_MAIN_DRIVE_SEAT_VENTILATING_LEVEL = 702545944;
        public static final int AC_PASSENGER_SEAT_HEATING_LEVEL = 711983132;
        public static final int AC_PASSENGER_SEAT_VENTILATING_LEVEL = 711983128;
        public static final int AC_MAIN_DRIVE_SEAT_VENTILATING_STATUS = 702545928;
        public static final int AC_MAIN_DRIVE_SEAT_HEATING_STATUS = 702545932;
    }

    public static final class Power {
        private Power() {}
        public static final int POWER_COMPRESSOR_CONSUME_POWER = 1031798840;
    }

    public static final class Bodywork {
        private Bodywork() {}
        public static final int BODYWORK_LEFT_HAND_FRONT_DOOR = 692060168;
        public static final int BODYWORK_RIGHT_HAND_FRONT_DOOR = 692060170;
        public static final int BODYWORK_LEFT_HAND_REAR_DOOR = 692060172;
        public static final int BODYWORK_RIGHT_HAND_REAR_DOOR = 692060174;
        public static final int BODYWORK_WINDOW_LEFT_FRONT_PERCENT = 947912728;
        public static final int BODYWORK_WINDOW_RIGHT_FRONT_PERCENT = 1267728400;
        public static final int BODYWORK_WINDOW_LEFT_REAR_PERCENT = 947912736;
        public static final int BODYWORK_WINDOW_RIGHT_REAR_PERCENT = 947912752;
        public static final int BODYWORK_MOON_ROOF_OPEN_PERCENT = 1101004808;
        public static final int BODYWORK_PANORAMA_SUNROOF_ONLINE = 627542;
        public static final int BODYWORK_SUNROOF_INIT_STATE = 1101004824;
        public static final int BODYWORK_SUNROOF_WINDOBLIND_INIT_STATE = 1101004826;
        public static final int BODYWORK_BACKDOOR_CURRENT_POSITION = 1074790416;
        public static final int BODYWORK_FRONT_HATCH_CURRENT_POSITION = 1156579344;
        public static final int BODYWORK_HOOD = 692060188;
    }

    public static final class Rear {
        private Rear() {}
        public static final int REAR_VIEW_MIRROR_STATE = 1011875887;
    }

    public static final class Tyre {
        private Tyre() {}
        public static final int TYRE_PRESSURE_VALUE_LEFT_FRONT = -1728052956;
        public static final int TYRE_PRESSURE_VALUE_RIGHT_FRONT = -1728052952;
        public static final int TYRE_PRESSURE_VALUE_LEFT_REAR = -1728052948;
        public static final int TYRE_PRESSURE_VALUE_RIGHT_REAR = -1728052944;
    }

    public static final class Light {
        private Light() {}
        public static final int LIGHT_LOW_BEAM_LIGHT = 950009866;
        public static final int LIGHT_HIGH_BEAM_LIGHT = 950009868;
        public static final int LIGHT_SIDE_LIGHT = 950009864;
        public static final int LIGHT_CMD_DAY_RUNNING_LIGHT_STATE = 1231040528;
        public static final int LIGHT_TURN_SIGNAL_LIGHT = 950009900;
    }

    public static final class Sensor {
        private Sensor() {}
        public static final int SENSOR_LIGHT = 315621396;
    }

    public static final class Wiper {
        private Wiper() {}
        public static final int WIPER_RELAY_STATE = 1336934438;
    }

    public static final class Safety {
        private Safety() {}
        public static final int SAFETY_BELT_PASSENGER_COMMAND_FRONT_ROW_SEAT_LEFT = 824180800;
        public static final int SAFETY_BELT_PASSENGER_COMMAND_FRONT_ROW_SEAT_RIGHT = 824180758;
        public static final int SAFETY_BELT_PASSENGER_COMMAND_SECOND_ROW_SEAT_LEFT = 824180760;
        public static final int SAFETY_BELT_PASSENGER_COMMAND_SECOND_ROW_SEAT_MID = 824180762;
        public static final int SAFETY_BELT_PASSENGER_COMMAND_SECOND_ROW_SEAT_RIGHT = 824180764;
    }
}
