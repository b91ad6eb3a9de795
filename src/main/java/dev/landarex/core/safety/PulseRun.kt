package dev.landarex.core.safety

/**
 * Executes a pulse: open the action, wait, release, then read back until the state settles.
 */
object PulseRun {

    /** Interval between read-backs while waiting for the state to settle. */
    const val READ_BACK_EVERY_MS = 500L

    /** How many times the release write is tried before giving up. */
    const val RELEASE_TRIES = 3

    private suspend fun attempt(port: PulsePort, status: Int): Int? =
        try { port.write(status) } catch (_: Exception) { null }

    suspend fun run(id: Int, pulse: WritePulse, port: PulsePort): PulseResult {
        val before = port.state() ?: return PulseResult(PulseOutcome.NOT_READ)
        // Already in the target state: nothing to press.
        if (before == id) return PulseResult(PulseOutcome.ALREADY_SET)

        val status = attempt(port, id)
        // A failed pause is ignored so the release still runs; a null status never skips it
        // either.
        try { port.pause(pulse.afterMs) } catch (_: Exception) { }
        var release: Int? = null
        // At most RELEASE_TRIES writes, stopping after the first non-null result.
        repeat(RELEASE_TRIES) {
            if (release == null) release = attempt(port, pulse.release)
        }

        val budget = pulse.settleMs
        // Elapsed counts pauses, not wall time: settleMs 1200 reads at 0, 500 and 1000, then once
        // more after 1500.
        var elapsed = 0L
        while (elapsed < budget) {
            val now = port.state()
            if (now == id) return PulseResult(PulseOutcome.DONE, status, release)
            port.pause(READ_BACK_EVERY_MS)
            elapsed += READ_BACK_EVERY_MS
        }
        val read = port.state()
        val outcome = if (read == id) PulseOutcome.DONE else PulseOutcome.NOT_REACHED
        return PulseResult(outcome, status, release)
    }
}
