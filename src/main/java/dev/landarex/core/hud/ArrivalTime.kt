package dev.landarex.core.hud

/**
 * Converts a route's remaining-seconds countdown into the wall-clock arrival time the HUD shows.
 */
internal object ArrivalTime {

    /**
     * Negative seconds count as unknown and give null. Int times Long is computed as Long, so 90 s
     * from base 1_000_000 gives 1_090_000 with no Int overflow.
     */
    private const val MILLIS_PER_SECOND = 1000L

    /** The epoch-millis instant the route will reach the destination, or null without a usable duration. */
    fun epochMillis(remainingSeconds: Int?, baseMillis: Long): Long? =
        remainingSeconds?.takeIf { it >= 0 }?.let { baseMillis + it * MILLIS_PER_SECOND }

    /** The arrival clock time as display text (formatted by [formatting]), or null without a usable duration. */
    fun text(remainingSeconds: Int?, baseMillis: Long, formatting: HudFormatting): String? =
        epochMillis(remainingSeconds, baseMillis)?.let(formatting::clockTime)
}
