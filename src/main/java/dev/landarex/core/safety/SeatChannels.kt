package dev.landarex.core.safety

/**
 * The seat channels: per seat function a primary switch, a primary level and
 * an alternative channel.
 */
object SeatChannels {

    /** The alternative channel's value for "off". */
    const val ALTERNATIVE_OFF: Int = 1

    /** The value used when probing a seat channel. */
    const val PROBE_VALUE: Int = 2

    /** The highest seat level accepted on every channel. */
    const val UNIVERSAL_MAX_LEVEL: Int = 3

    /**
     * Level [level] encoded for the alternative channel: one above the level.
     */
    fun alternativeValueForLevel(level: Int): Int = level + 1

    /**
     * One seat function and its channels.
     */
    data class Seat(
        val function: String,
        val primarySwitch: String,
        val primaryLevel: String,
        val alternative: String
    )

    /**
     * Heating and ventilation for the driver and the passenger seat.
     */
    val ALL: List<Seat> = listOf(
        Seat(
            "driver.heat",
            "seat.driver.heat.switch", "seat.driver.heat.level",
            "seat.alt.driver.heat"
        ),
        Seat(
            "driver.vent",
            "seat.driver.vent.switch", "seat.driver.vent.level",
            "seat.alt.driver.vent"
        ),
        Seat(
            "passenger.heat",
            "seat.passenger.heat.switch", "seat.passenger.heat.level",
            "seat.alt.passenger.heat"
        ),
        Seat(
            "passenger.vent",
            "seat.passenger.vent.switch", "seat.passenger.vent.level",
            "seat.alt.passenger.vent"
        )
    )
}
