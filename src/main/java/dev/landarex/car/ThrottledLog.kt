package dev.landarex.car

/**
 * Once-per-window logging, so a chatty condition never floods the log.
 */
class ThrottledLog(private val everyMillis: Long = 60_000L) {

    private val lastAt = HashMap<String, Long>()

    /** Runs [block] at most once per [everyMillis] for a given [key]. */
    @Synchronized
    fun once(key: String, block: () -> Unit) {
        val now = System.currentTimeMillis()
        val last = lastAt[key]
        // The first call for a key always runs; with the default 60,000 ms, calls at 0 and 60,000
        // run, and one at 59,999 is skipped.
        if (last == null || now - last >= everyMillis) {
            lastAt[key] = now
            // The block runs while the lock is held.
            block()
        }
    }
}
