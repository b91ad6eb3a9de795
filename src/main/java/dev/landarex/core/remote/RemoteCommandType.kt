package dev.landarex.core.remote

/**
 * Remote command vocabulary. [wire] is the string form of the type; [Companion.ofWire]
 * returns null for an unknown one.
 */
enum class RemoteCommandType(
    val wire: String,
) {
    CLIMATE_ON("climate.on"),
    CLIMATE_OFF("climate.off"),
    CLIMATE_SET_TEMP("climate.setTemp"),
    LOCK("lock"),
    WINDOWS_CLOSE("windows.close"),
    SUNROOF_CLOSE("sunroof.close"),
    SEAT_HEAT("seatHeat"),
    WHEEL_HEAT("wheelHeat"),
    BATTERY_READ("battery.read"),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive. Wire strings must stay unique, because find
         * returns the first match.
         */
        fun ofWire(wire: String): RemoteCommandType? = entries.find { it.wire == wire }
    }
}
