package dev.landarex.core.derived

/**
 * Decides when to ask the car for the battery‑health reading.
 *
 * A read is due at once when the car starts answering, and after a service start. After a good read
 * the next one is due an interval later. After a failed read on a car that answers, a few quick
 * retries follow before falling back to the interval; on a car that does not answer, nothing is
 * scheduled until it answers again.
 */
class CarHealthSchedule(
    private val intervalMillis: Long = INTERVAL_MILLIS,
    private val retryMillis: Long = RETRY_MILLIS,
    private val quickRetries: Int = QUICK_RETRIES,
) {
    /**
     * Null means no read is scheduled, so waitMillis returns NOT_DUE.
     */
    private var dueAtMillis: Long? = null
    /**
     * Null means never told; the first onLink(true) then counts as the car starting to answer.
     */
    private var answering: Boolean? = null
    private var failuresInARow = 0

    /** Tells the schedule whether the car answers. Returns true, and makes a read due at once, when
     *  the car starts answering — the first time or after it had stopped. */
    fun onLink(answered: Boolean, now: Long): Boolean {
        // Only a change to answering makes a read due; losing the link keeps the current due time.
        val revived = answered && answering != true
        answering = answered
        if (revived) dueAtMillis = now
        return revived
    }

    /** Records the outcome of a read: a good one schedules the next after the interval; a failed one
     *  behind a car that answers gets up to [quickRetries] quick retries, then the interval; a failed
     *  one behind a car that does not answer schedules nothing.
     */
    fun onRead(ok: Boolean, now: Long) {
        failuresInARow = if (ok) 0 else failuresInARow + 1
        dueAtMillis = when {
            ok -> now + intervalMillis
            // This also covers never having been told whether the car answers.
            answering != true -> null
            // With three quick retries, failures one to three retry after a minute, and the fourth
            // waits the full interval.
            failuresInARow <= quickRetries -> now + retryMillis
            else -> now + intervalMillis
        }
    }

    /** A start or restart forgets the previous process's retry wait and reads again immediately. */
    fun onServiceStarted(now: Long) {
        dueAtMillis = now
    }

    /** Milliseconds until the next read is due — zero if it is due now, [NOT_DUE] if none is scheduled. */
    fun waitMillis(now: Long): Long = dueAtMillis?.let { (it - now).coerceAtLeast(0) } ?: NOT_DUE

    companion object {
        /** Time between regular reads. */
        const val INTERVAL_MILLIS = 60 * 60_000L

        /** How soon to ask again after a failed read while the car answers. */
        const val RETRY_MILLIS = 60_000L

        /** Failed reads in a row that get the quick retry before falling back to the interval. */
        const val QUICK_RETRIES = 3

        /**
         * The largest Long, so "none scheduled" compares as longer than any real wait.
         */
        const val NOT_DUE = Long.MAX_VALUE
    }
}
