package dev.landarex.service

import android.util.Log
import dev.landarex.core.poll.Ignition
import dev.landarex.core.poll.IgnitionScope
import dev.landarex.core.poll.IgnitionScopeWatch
import dev.landarex.core.poll.VehicleState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Keeps the ignition-scoped service running while the car is on: it starts the service when the
 * scope opens and stops it once ignition has read off for the watch's grace period. A reading
 * that cannot be had moves nothing.
 */
class IgnitionSupervisor(
    private val control: IgnitionServiceControl,
    private val scope: CoroutineScope,
) {
    private val watch = IgnitionScopeWatch()
    private val lock = Any()
    private var job: Job? = null

    /** The scope the service was last put in, or null before the first reading. */
    @Volatile
    private var applied: IgnitionScope? = null

    /** Follows [state]; a second call while following does nothing. */
    fun start(state: StateFlow<VehicleState>) {
        synchronized(lock) {
            if (job?.isActive == true) return
            job = scope.launch {
                state.collect { onState(it) }
            }
        }
    }

    private fun onState(state: VehicleState) {
        val next = synchronized(lock) { watch.onReading(Ignition.read(state), System.currentTimeMillis()) }
        if (next == applied) return
        applied = next
        try {
            when (next) {
                IgnitionScope.RUN -> control.startService()
                IgnitionScope.STOP -> control.stopService()
            }
            Log.i(TAG, "ignition scope: ${next.name.lowercase()}")
        } catch (e: Throwable) {
            // A refused start or stop is tried again at the next reading.
            applied = null
            Log.w(TAG, "could not apply the ignition scope ${next.name.lowercase()}", e)
        }
    }

    /** One line for the diagnostics. */
    fun describe(): String {
        val off = synchronized(lock) { watch.offForMillis(System.currentTimeMillis()) }
        return buildString {
            append(
                when (applied) {
                    null -> "not started yet"
                    IgnitionScope.RUN -> "running"
                    IgnitionScope.STOP -> "stopped"
                }
            )
            if (off != null) append(", ignition off for ").append(off / 1000).append(" s")
            if (job?.isActive != true) append(", not following the car")
        }
    }

    private companion object {
        const val TAG = "LandaRex.ignition"
    }
}
