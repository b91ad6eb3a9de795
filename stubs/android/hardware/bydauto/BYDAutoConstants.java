// Stands for the car's android.hardware.bydauto.BYDAutoConstants: the BYDAUTO_DEVICE_* ids of the car's
// devices (core/bydauto/BydAutoDevices.KNOWN_DEVICE_IDS), which core/bydauto/CatalogueHarvester lists
// as the catalogue's Device lines.
package android.hardware.bydauto;

public final class BYDAutoConstants {
    private BYDAutoConstants() {}

    public static final int BYDAUTO_DEVICE_AC = 1000;
    public static final int BYDAUTO_DEVICE_ADAS = 1038;
    public static final int BYDAUTO_DEVICE_AUDIO = 1002;
    public static final int BYDAUTO_DEVICE_AUX = 1019;
    public static final int BYDAUTO_DEVICE_BIG_DATA = 1061;
    public static final int BYDAUTO_DEVICE_BODYWORK = 1001;
    public static final int BYDAUTO_DEVICE_CHARGING = 1009;
    public static final int BYDAUTO_DEVICE_COLLISION = 1015;
    public static final int BYDAUTO_DEVICE_CPUTEMPRATURE = 1030;
    public static final int BYDAUTO_DEVICE_DOOR_LOCK = 1041;
    public static final int BYDAUTO_DEVICE_DTC = 1045;
    public static final int BYDAUTO_DEVICE_ENERGY = 1006;
    public static final int BYDAUTO_DEVICE_ENGINE = 1012;
    public static final int BYDAUTO_DEVICE_FUNCNOTICE = 1028;
    public static final int BYDAUTO_DEVICE_GB = 1039;
    public static final int BYDAUTO_DEVICE_GEARBOX = 1011;
    public static final int BYDAUTO_DEVICE_INSTRUMENT = 1007;
    public static final int BYDAUTO_DEVICE_LIGHT = 1004;
    public static final int BYDAUTO_DEVICE_LOCATION = 1017;
    public static final int BYDAUTO_DEVICE_MOTOR = 1020;
    public static final int BYDAUTO_DEVICE_MQTT = 1033;
    public static final int BYDAUTO_DEVICE_OTA = 1032;
    public static final int BYDAUTO_DEVICE_PANORAMA = 1031;
    public static final int BYDAUTO_DEVICE_PHONE = 1029;
    public static final int BYDAUTO_DEVICE_PM2P5 = 1008;
    public static final int BYDAUTO_DEVICE_POWER = 1005;
    public static final int BYDAUTO_DEVICE_PROPERTY = 1035;
    public static final int BYDAUTO_DEVICE_QCFS = 1036;
    public static final int BYDAUTO_DEVICE_RADAR = 1025;
    public static final int BYDAUTO_DEVICE_RADIO = 1021;
    public static final int BYDAUTO_DEVICE_REAR_VIEW_MIRROR = 1047;
    public static final int BYDAUTO_DEVICE_REMINDER = 1026;
    public static final int BYDAUTO_DEVICE_RESCUE = 1040;
    public static final int BYDAUTO_DEVICE_RSE = 1062;
    public static final int BYDAUTO_DEVICE_SAFETY_BELT = 1042;
    public static final int BYDAUTO_DEVICE_SECURITY = 1010;
    public static final int BYDAUTO_DEVICE_SENSOR = 1043;
    public static final int BYDAUTO_DEVICE_SETTING = 1023;
    public static final int BYDAUTO_DEVICE_SIGNAL = 1037;
    public static final int BYDAUTO_DEVICE_SPECIAL = 1049;
    public static final int BYDAUTO_DEVICE_SPEED = 1013;
    public static final int BYDAUTO_DEVICE_STATISTIC = 1014;
    public static final int BYDAUTO_DEVICE_TEST = 1022;
    public static final int BYDAUTO_DEVICE_TIME = 1024;
    public static final int BYDAUTO_DEVICE_TYRE = 1016;
    public static final int BYDAUTO_DEVICE_VEHICLE_DATA = 1048;
    public static final int BYDAUTO_DEVICE_VERSION = 1027;
    public static final int BYDAUTO_DEVICE_VIDEO = 1018;
    public static final int BYDAUTO_DEVICE_WIPER = 1046;
    public static final int BYDAUTO_DEVICE_YUN = 1034;
}
