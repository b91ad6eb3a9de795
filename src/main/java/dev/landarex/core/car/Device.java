/*
 * Holds the integer device codes that the vehicle service takes as the device argument of its get
 * and set calls, plus one lookup that turns a code into a short label for log lines. The class has
 * no state, and its private constructor means the only instance is INSTANCE. The codes are not
 * contiguous: most sit near 1000 to 1047, but CLIMATE_KEYS is 9000.
 */
package dev.landarex.core.car;

/**
 * The vehicle service's device identifiers, passed as the device argument
 * of its get/set calls.
 */
public final class Device {
    private Device() {}

    /**
     * Each value must be unique, because nameOf switches on these constants and two equal case
     * labels would stop it from compiling.
     */
    public static final int BODYWORK         = 1001;
    public static final int CLIMATE          = 1000;
    public static final int CLIMATE_KEYS     = 9000;
    public static final int INSTRUMENT       = 1007;
    public static final int ENERGY           = 1006;
    public static final int GB_HIGH_VOLTAGE  = 1039;
    public static final int ENGINE           = 1012;
    public static final int GEARBOX          = 1011;
    public static final int CHARGING         = 1009;
    public static final int SPEED            = 1013;
    public static final int POWER            = 1005;
    public static final int LIGHTS           = 1004;
    public static final int ADAS             = 1038;
    public static final int STATISTICS       = 1014;
    public static final int TYRES            = 1016;
    public static final int SENSORS          = 1043;
    public static final int SETTINGS         = 1023;
    public static final int SAFETY_BELTS     = 1042;
    public static final int DOOR_MIRROR      = 1047;
    public static final int WIPERS           = 1046;
    public static final int OTA              = 1032;
    public static final Device INSTANCE = new Device();

    /** Human-readable name for log lines; never a substitute for the code itself. */
    public final String nameOf(int device) {
        // Some labels do not match their constant names, such as "gb" for GB_HIGH_VOLTAGE and
        // "safety" for SAFETY_BELTS, so search logs by these labels and not by the field names.
        switch (device) {
            case BODYWORK:        return "bodywork";
            case CLIMATE:         return "climate";
            case CLIMATE_KEYS:    return "climate keys";
            case INSTRUMENT:      return "instrument";
            case ENERGY:          return "energy";
            case GB_HIGH_VOLTAGE: return "gb";
            case ENGINE:          return "engine";
            case GEARBOX:         return "gearbox";
            case CHARGING:        return "charging";
            case SPEED:           return "speed";
            case POWER:           return "power";
            case LIGHTS:          return "lights";
            case ADAS:            return "adas";
            case STATISTICS:      return "statistics";
            case TYRES:           return "tyres";
            case SENSORS:         return "sensors";
            case SETTINGS:        return "settings";
            case SAFETY_BELTS:    return "safety";
            case DOOR_MIRROR:     return "doormirror";
            case WIPERS:          return "wipers";
            case OTA:             return "ota";
            // An unlisted code still prints its number, so 1050 logs as "device1050" and is never
            // mislabelled as a known device.
            default:              return "device" + device;
        }
    }
}
