package dev.landarex.core.cluster

/**
 * Hands a result that arrives after its waiter gave up to [late], once the waiter has said so with
 * [defer]. Whichever of [defer] and [offer] comes second delivers, so the order of the two does not
 * matter; a result is delivered at most once.
 */
class LateHandOff<T>(private val late: (T) -> Unit) {
    private val lock = Any()
    private var deferred = false
    private var held: List<T> = emptyList()
    private var delivered = false

    /** The waiter gave up: a result offered before or after this goes to the late path. */
    fun defer() {
        val result = synchronized(lock) {
            deferred = true
            if (delivered || held.isEmpty()) return
            delivered = true
            held.first()
        }
        late(result)
    }

    /** A result; kept until [defer] when nobody has given up on it yet. */
    fun offer(result: T) {
        synchronized(lock) {
            if (delivered) return
            if (!deferred) {
                held = listOf(result)
                return
            }
            delivered = true
        }
        late(result)
    }
}
