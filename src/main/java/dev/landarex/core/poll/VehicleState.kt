package dev.landarex.core.poll

/**
 * What is known about the car.
 *
 * Three independent axes, three values:
 *
 * - [snapshot] — what the car REPORTED, and when it was produced. `null` until the first
 *   read.
 * - [transportAnswering] — whether the transport to the car is answering.
 * - [consecutiveFailures] — read failures in a row.
 */
data class VehicleState(
    val snapshot: VehicleSnapshot?,
    val transportAnswering: Boolean,
    val consecutiveFailures: Int = 0,
) {
    /** How old the snapshot is, or null if none exists yet. */
    fun ageMillis(nowMillis: Long): Long? {
        val s = snapshot ?: return null
        // A producedAt later than now gives 0, never a negative age. For example, now 1000 and
        // produced 1200 give 0.
        return (nowMillis - s.producedAtMillis).coerceAtLeast(0)
    }

    /**
     * A value for something that only DISPLAYS it.
     *
     * Reads [values][VehicleSnapshot.values], which INCLUDES held values, together with its age.
     */
    fun valueForStating(name: String, nowMillis: Long): AgedValue? {
        val s = snapshot ?: return null
        val value = s[name] ?: return null
        // The age belongs to the whole snapshot, so every value in it, held or not, reports the
        // same age.
        return AgedValue(value, ageMillis = (nowMillis - s.producedAtMillis).coerceAtLeast(0))
    }

    /**
     * [name], provided it is fresh enough to act on.
     *
     * Null if nothing has been read, or if it is older than [maxAgeMillis].
     */
    fun valueForActing(name: String, nowMillis: Long, maxAgeMillis: Long): Double? =
        valueForStating(name, nowMillis)?.takeIf { it.ageMillis <= maxAgeMillis }?.value

    companion object {
        /** Oldest a value may be, in milliseconds, and still be acted on. */
        const val ACTING_MAX_AGE_MS = 15_000L

        /** Nothing has been read yet. */
        val UNKNOWN: VehicleState = VehicleState(
            snapshot = null,
            transportAnswering = false,
        )
    }
}
