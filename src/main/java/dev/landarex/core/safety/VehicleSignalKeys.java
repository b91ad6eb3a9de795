/*
 * Holds each vehicle signal key as a string constant, grouped as climate, seats, doors and lights.
 * Keys are dot-separated and lowercase, with a camelCase last part where one is needed, such as
 * climate.fanLevel.
 */
package dev.landarex.core.safety;

/**
 * The key names for every vehicle signal, spelled in one place.
 */
public final class VehicleSignalKeys {
    // CLIMATE
    public static final String CLIMATE_POWER = "climate.power";
    public static final String CLIMATE_COMPRESSOR = "climate.compressor";
    public static final String CLIMATE_SETPOINT = "climate.setpoint";
    public static final String CLIMATE_DUAL = "climate.dual";
    public static final String CLIMATE_BLOW_DIRECTION = "climate.blowDirection";
    public static final String CLIMATE_FAN_LEVEL = "climate.fanLevel";
    public static final String CLIMATE_RECIRCULATION = "climate.recirculation";
    public static final String CLIMATE_VENTILATION = "climate.ventilation";
    public static final String CLIMATE_REAR_DEFROST = "climate.rearDefrost";
    public static final String CLIMATE_FRONT_DEFROST = "climate.frontDefrost";
    public static final String CLIMATE_AUTO_MANUAL = "climate.autoManual";

    // SEATS
    public static final String SEAT_DRIVER_HEAT_LEVEL = "seat.driver.heat.level";
    public static final String SEAT_DRIVER_HEAT_SWITCH = "seat.driver.heat.switch";
    public static final String SEAT_DRIVER_VENT_LEVEL = "seat.driver.vent.level";
    public static final String SEAT_DRIVER_VENT_SWITCH = "seat.driver.vent.switch";
    public static final String SEAT_PASSENGER_HEAT_LEVEL = "seat.passenger.heat.level";
    public static final String SEAT_PASSENGER_HEAT_SWITCH = "seat.passenger.heat.switch";
    public static final String SEAT_PASSENGER_VENT_LEVEL = "seat.passenger.vent.level";
    public static final String SEAT_PASSENGER_VENT_SWITCH = "seat.passenger.vent.switch";
    /**
     * The alt seat keys have no level or switch suffix, unlike the eight seat keys above.
     */
    public static final String SEAT_ALT_DRIVER_HEAT = "seat.alt.driver.heat";
    public static final String SEAT_ALT_PASSENGER_HEAT = "seat.alt.passenger.heat";
    public static final String SEAT_ALT_DRIVER_VENT = "seat.alt.driver.vent";
    public static final String SEAT_ALT_PASSENGER_VENT = "seat.alt.passenger.vent";

    // DOORS
    public static final String WINDOW_FL_POSITION = "window.fl.position";
    /**
     * These four position keys must equal the position strings each Door value spells out for
     * itself, since Door does not refer to these fields; FL names the same window in both places.
     */
    public static final String WINDOW_FR_POSITION = "window.fr.position";
    public static final String WINDOW_RL_POSITION = "window.rl.position";
    public static final String WINDOW_RR_POSITION = "window.rr.position";
    /**
     * Likewise the command keys equal Door's command strings, and Door.getPositionParam looks up
     * its write-table entry by that string, so renaming a key here alone leaves Door unchanged.
     */
    public static final String WINDOW_FL_COMMAND = "window.fl.command";
    public static final String WINDOW_FR_COMMAND = "window.fr.command";
    public static final String WINDOW_RL_COMMAND = "window.rl.command";
    public static final String WINDOW_RR_COMMAND = "window.rr.command";
    /**
     * The sunroof through tailgate keys end in .command like the window commands, while doors.lock
     * and mirrors.fold name the action itself.
     */
    public static final String SUNROOF = "sunroof.command";
    public static final String SUNSHADE = "sunshade.command";
    public static final String DOORS_LOCK = "doors.lock";
    public static final String FRONT_TRUNK = "frontTrunk.command";
    public static final String TAILGATE = "tailgate.command";
    public static final String MIRRORS = "mirrors.fold";

    // LIGHTS
    public static final String CABIN_LIGHT = "light.cabin";
    public static final String AMBIENT_BRIGHTNESS = "light.ambientBrightness";
    public static final String DRL = "light.drl";
    public static final String HAZARD = "light.hazard";

    /**
     * The private constructor leaves INSTANCE as the only instance, and it carries no fields of
     * its own.
     */
    public static final VehicleSignalKeys INSTANCE = new VehicleSignalKeys();

    private VehicleSignalKeys() {}
}
