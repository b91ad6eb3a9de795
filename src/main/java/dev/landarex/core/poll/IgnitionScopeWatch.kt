package dev.landarex.core.poll

/**
 * The scope's retirement watch, as a pure state machine. One cell is not a
 * verdict:
 *  - [IgnitionReading.ACTIVE] keeps the scope open and clears any off mark;
 *  - [IgnitionReading.NOT_ACTIVE] opens the grace timer on the first mark and
 *    retires the scope once it has run [offGraceMillis];
 *  - [IgnitionReading.UNKNOWN] moves nothing: unreadable is not off.
 */
class IgnitionScopeWatch(
    private val offGraceMillis: Long = DEFAULT_OFF_GRACE_MILLIS,
) {
    private var offSince: Long? = null

    var scope: IgnitionScope = IgnitionScope.RUN
        private set

    /** How long ignition has read NOT_ACTIVE in a row, or null. */
    fun offForMillis(nowMillis: Long): Long? = offSince?.let { nowMillis - it }

    fun onReading(reading: IgnitionReading, nowMillis: Long): IgnitionScope {
        when (reading) {
            IgnitionReading.ACTIVE -> {
                offSince = null
                // STOP is not final: any later ACTIVE reopens the scope.
                scope = IgnitionScope.RUN
            }
            // UNKNOWN neither starts nor clears the timer, so off readings split by unknowns keep
            // counting from the first.
            IgnitionReading.UNKNOWN -> Unit
            IgnitionReading.NOT_ACTIVE -> {
                // The first NOT_ACTIVE only starts the timer; with a positive grace it cannot
                // retire the scope on the same call.
                val since = offSince ?: nowMillis.also { offSince = it }
                // A clock that moved backwards must not freeze the grace timer
                // unboundedly: restart the interval instead.
                if (nowMillis < since) {
                    offSince = nowMillis
                } else if (nowMillis - since >= offGraceMillis) {
                    // Example: first off at 10_000 with the default grace retires on a reading at
                    // 100_000 or later.
                    scope = IgnitionScope.STOP
                }
            }
        }
        return scope
    }

    companion object {
        const val DEFAULT_OFF_GRACE_MILLIS: Long = 90_000
    }
}
