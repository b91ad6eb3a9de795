package dev.landarex.core.poll

/**
 * At most one lookup per [retryEveryMs] for a lookup that keeps failing, no
 * matter how many callers ask. A held handle is reused while it is still alive.
 */
class CachedRoute<H : Any>(private val retryEveryMs: Long = RETRY_EVERY_MS) {

    private var held: H? = null
    private var lastLookupAt: Long? = null

    /** How many times the lookup has actually been run. */
    var lookups: Int = 0
        private set

    /**
     * The live handle, or null. Re-runs [alive] on a held handle; re-runs
     * [lookup] only when there is no live handle AND the previous lookup is old
     * enough to be re-tried.
     */
    @Synchronized
    fun get(nowMillis: Long, alive: (H) -> Boolean, lookup: () -> H?): H? {
        val current = held
        // A live handle is reused without touching the retry clock.
        if (current != null && alive(current)) return current
        held = null // no live handle any more

        val last = lastLookupAt
        // A negative gap from a clock that moved backwards falls outside the range, so the lookup
        // re-runs. Example: last 1_000, now 2_500 gives 1_500, still held off.
        if (last != null && nowMillis - last in 0 until retryEveryMs) return null
        // Stamped before the lookup, so a lookup returning null still starts the retry window.
        lastLookupAt = nowMillis
        lookups++
        return lookup()?.also { held = it }
    }

    @Synchronized
    fun drop() {
        held = null
    }

    companion object {
        const val RETRY_EVERY_MS = 2_000L
    }
}
