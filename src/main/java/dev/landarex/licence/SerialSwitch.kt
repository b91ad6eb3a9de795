package dev.landarex.licence

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A state whose switching on and off each take a suspending call.
 *
 * One caller at a time switches it, so an on and an off cannot interleave.
 */
class SerialSwitch(
    private val turnOn: suspend () -> Unit,
    private val turnOff: suspend () -> Unit,
) {
    private val lock = Mutex()

    /**
     * Volatile so a read of on outside the lock sees the last state set under it.
     */
    @Volatile
    var on: Boolean = false
        private set

    /**
     * Set the state to [enabled]. A no-op when it is already there.
     */
    suspend fun set(enabled: Boolean) = lock.withLock {
        if (enabled == on) return@withLock
        if (enabled) turnOn() else turnOff()
        // Only set after the turn call returns, so one that throws leaves on unchanged and a later
        // set retries it.
        on = enabled
    }
}
