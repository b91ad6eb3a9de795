package dev.landarex.core.engine

/**
 * The pure decisions behind the engine sound, kept apart so they can be tested.
 */
object EngineSoundRules {
    /** The channels read from the car. */
    val READS = listOf("speedKmh", "acceleratorPct", "brakePct", "batteryPowerKw", "gear")

    /** One read interval. */
    const val READ_INTERVAL_MS = 50L

    /** How long a reading may age before it is forgotten (see [heard]). */
    const val STALE_MS = 1000L

    /** How long without any read before the source counts as missing. */
    const val NO_READS_MS = 3000L

    /** How long the car's park state must hold before the engine is switched off. */
    const val PARK_QUIET_MS = 5_000L

    /** The accelerator reads 0..100 and rests at 0: above this it is a finger on the pedal. */
    const val PEDAL_TOUCH_PCT = 1.0

    val UNREAD = CarInput(null, 0.0, null, null, Gear.UNKNOWN)

    /** The `last` reading, or [UNREAD] if there is none or it is older than [STALE_MS]. */
    fun heard(last: CarInput?, ageMs: Long): CarInput =
        if (last == null || ageMs !in 0L..STALE_MS) UNREAD else last

    /**
     * The read values as the engine's input. An absent gear is [Gear.UNKNOWN].
     */
    fun inputOf(values: Map<String, Double>): CarInput = CarInput(
        speedKmh = values["speedKmh"],
        pedalPct = values["acceleratorPct"],
        brakePct = values["brakePct"],
        powerKw = values["batteryPowerKw"],
        gear = Gear.fromCar(values["gear"]?.toInt()),
    )

    /** The engine runs only when all three conditions hold. */
    fun shouldRun(enabled: Boolean, readsFresh: Boolean, parkSettled: Boolean): Boolean =
        enabled && readsFresh && parkSettled

    /** Status of the engine sound. */
    enum class Status {
        OFF,
        WAITING_FOR_CAR,
        NO_FAST_READS,
        PLAYING,
        FAILED,
        ;
    }
}
