package dev.landarex.core.voice

/**
 * Whether a recognized voice command is allowed to run, from the car's
 * verification state, the shipping defaults and the driver's overrides.
 */
object VoiceCommandToggles {

    /** Whether the command has been verified on the car; currently every command is. */
    fun verifiedOnCar(command: VoiceCommand): Boolean = true

    /** The shipping default: [VoiceCommand.TRUNK] starts off, every other
     *  command follows [verifiedOnCar]. */
    fun defaultEnabled(command: VoiceCommand): Boolean = when (command) {
        // The trunk stays off until the driver stores an override of true.
        VoiceCommand.TRUNK -> false
        else -> verifiedOnCar(command)
    }

    /**
     * The driver's override replaces the default, but never enables a command
     * that is not verified on the car.
     */
    fun isEnabled(command: VoiceCommand, overrides: Map<VoiceCommand, Boolean>): Boolean {
        // This check runs before the override, so a stored true never enables an unverified
        // command.
        if (!verifiedOnCar(command)) return false
        // A stored false turns off even a command whose default is on; with no entry the default
        // applies.
        return overrides[command] ?: defaultEnabled(command)
    }

    /** In [VoiceCommand.entries] order. */
    fun enabledCommands(overrides: Map<VoiceCommand, Boolean>): Set<VoiceCommand> =
        VoiceCommand.entries.filterTo(mutableSetOf()) { isEnabled(it, overrides) }

    /**
     * True when the intent maps to one of [CLIMATE_KEYS] and that command is
     * not yet verified on the car.
     */
    fun awaitsCar(intent: VoiceIntent): Boolean =
        commandOf(intent)?.let { it in CLIMATE_KEYS && !verifiedOnCar(it) } ?: false

    /** Intents without a mapped command are always allowed. */
    fun allows(intent: VoiceIntent, enabled: Set<VoiceCommand>): Boolean =
        commandOf(intent)?.let(enabled::contains) ?: true

    /**
     * The toggle that governs [intent], or null when no toggle covers it.
     */
    fun commandOf(intent: VoiceIntent): VoiceCommand? = when (intent) {
        // An intent not listed here gets null, and allows then lets it run whatever the toggles
        // say. A device intent needs a case here before a toggle can stop it. Cabin light and
        // defrost fall under CLIMATE, so that one toggle switches them too.
        VoiceIntent.CLIMATE_ON,
        VoiceIntent.CLIMATE_OFF,
        VoiceIntent.SET_TEMPERATURE,
        VoiceIntent.WARMER,
        VoiceIntent.COOLER,
        VoiceIntent.SET_FAN,
        VoiceIntent.FAN_UP,
        VoiceIntent.FAN_DOWN,
        VoiceIntent.FAN_MAX,
        VoiceIntent.FAN_MIN,
        VoiceIntent.MAX_COOLING,
        VoiceIntent.RECIRCULATION_ON,
        VoiceIntent.RECIRCULATION_OFF,
        VoiceIntent.FRONT_DEFROST_ON,
        VoiceIntent.FRONT_DEFROST_OFF,
        VoiceIntent.REAR_DEFROST_ON,
        VoiceIntent.REAR_DEFROST_OFF,
        VoiceIntent.BLOW_FACE,
        VoiceIntent.BLOW_FACE_FEET,
        VoiceIntent.BLOW_FEET,
        VoiceIntent.BLOW_FEET_SCREEN,
        VoiceIntent.BLOW_SCREEN,
        VoiceIntent.CABIN_LIGHT_ON,
        VoiceIntent.CABIN_LIGHT_OFF,
        VoiceIntent.MAX_HEATING,
        VoiceIntent.AUTO_ON,
        VoiceIntent.AUTO_OFF,
        -> VoiceCommand.CLIMATE

        VoiceIntent.WINDOWS_OPEN,
        VoiceIntent.WINDOWS_CLOSE,
        -> VoiceCommand.WINDOWS

        VoiceIntent.SUNROOF_OPEN,
        VoiceIntent.SUNROOF_CLOSE,
        -> VoiceCommand.SUNROOF

        VoiceIntent.SUNSHADE_OPEN,
        VoiceIntent.SUNSHADE_CLOSE,
        VoiceIntent.SUNSHADE_STOP,
        -> VoiceCommand.SUNSHADE

        VoiceIntent.SEAT_HEAT_DRIVER_ON,
        VoiceIntent.SEAT_HEAT_DRIVER_OFF,
        VoiceIntent.SEAT_HEAT_PASSENGER_ON,
        VoiceIntent.SEAT_HEAT_PASSENGER_OFF,
        -> VoiceCommand.SEAT_HEAT

        VoiceIntent.LOCK_DOORS -> VoiceCommand.LOCK

        VoiceIntent.TRUNK_OPEN,
        VoiceIntent.TRUNK_CLOSE,
        -> VoiceCommand.TRUNK

        VoiceIntent.MIRRORS_FOLD,
        VoiceIntent.MIRRORS_UNFOLD,
        -> VoiceCommand.MIRRORS

        VoiceIntent.SEAT_VENT_DRIVER_ON,
        VoiceIntent.SEAT_VENT_DRIVER_OFF,
        VoiceIntent.SEAT_VENT_PASSENGER_ON,
        VoiceIntent.SEAT_VENT_PASSENGER_OFF,
        -> VoiceCommand.SEAT_VENT

        // Air conditioning, vent and duo have their own toggles, so turning CLIMATE off leaves
        // them enabled. These three are the keys that awaitsCar checks.
        VoiceIntent.AC_ON,
        VoiceIntent.AC_OFF,
        -> VoiceCommand.COMPRESSOR

        VoiceIntent.VENT_ON,
        VoiceIntent.VENT_OFF,
        -> VoiceCommand.VENTILATION

        VoiceIntent.DUO_ON,
        VoiceIntent.DUO_OFF,
        -> VoiceCommand.DUO

        else -> null
    }

    /** The climate keys that [awaitsCar] checks against [verifiedOnCar]. */
    private val CLIMATE_KEYS = setOf(
        VoiceCommand.COMPRESSOR,
        VoiceCommand.VENTILATION,
        VoiceCommand.DUO,
    )
}
