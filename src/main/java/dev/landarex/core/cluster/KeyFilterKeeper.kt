package dev.landarex.core.cluster

import kotlinx.coroutines.sync.Mutex

/**
 * Keeps the wheel-key filter alive, kept free of Android types.
 *
 * At each [KeepAliveOccasion] the accessibility service behind the filter should be bound while the
 * cluster feature is in force. The system may list the service as enabled and still never bind it
 * (the binding limbo of [KeyFilterLiveness]), so [keepAlive] gives the bind a short grace, then
 * makes sure the helper answers and writes the enable again. Every step goes to [journal].
 */
class KeyFilterKeeper(
    /** The current time in milliseconds. */
    private val nowMillis: () -> Long,
    private val settle: suspend (ms: Long) -> Unit,
    private val journal: (String) -> Unit,
    private val timing: Timing = Timing(),
) {
    /** The bounds, in milliseconds. */
    data class Timing(
        /** How long a bind may take on its own before the enable is written again. */
        val graceMs: Long = 3_000L,

        /** How often the grace re-checks the binding. */
        val pollMs: Long = 250L,
    )

    /** What one [keepAlive] came to. */
    sealed interface Outcome {
        /** The cluster feature is not in force, so there is no filter to keep. */
        data object NotInForce : Outcome

        /** The service was bound, at once or within the grace. */
        data object AlreadyConnected : Outcome

        /** Another keep-alive was running; it carries on. */
        data object AlreadyRunning : Outcome

        /** The helper did not answer, so the enable could not be written again. */
        data object HelperUnavailable : Outcome

        /** The enable was written again; [enable] says what came of it. */
        data class Reasserted(val enable: KeyServiceEnable) : Outcome
    }

    private val running = Mutex()

    /**
     * One keep-alive at [occasion]. Only one runs at a time: a second occasion while one is
     * running does nothing.
     */
    suspend fun keepAlive(
        occasion: KeepAliveOccasion,
        isConnected: () -> Boolean,
        isInForce: () -> Boolean,
        confirmServiceAlive: suspend () -> Boolean,
        reassert: suspend () -> KeyServiceEnable,
    ): Outcome {
        val at = occasion.name.lowercase()
        if (!isInForce()) return Outcome.NotInForce
        if (isConnected()) return Outcome.AlreadyConnected
        if (!running.tryLock()) {
            journal("key filter at $at: a keep-alive is already running; that one carries on")
            return Outcome.AlreadyRunning
        }
        try {
            // The grace lets a bind that is merely late land on its own.
            val start = nowMillis()
            while (nowMillis() - start < timing.graceMs) {
                settle(timing.pollMs)
                if (isConnected()) return Outcome.AlreadyConnected
                // The feature may be switched off during the grace; then nothing is written.
                if (!isInForce()) return Outcome.NotInForce
            }
            journal("key filter at $at: the key service is not bound after ${timing.graceMs} ms; enabling it again")
            if (!confirmServiceAlive()) {
                journal("key filter at $at: the helper does not answer; the key service is left as it is")
                return Outcome.HelperUnavailable
            }
            val enable = reassert()
            journal("key filter at $at: enabled again: $enable")
            return Outcome.Reasserted(enable)
        } finally {
            running.unlock()
        }
    }
}
