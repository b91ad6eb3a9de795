package dev.landarex.core.probe

/** How a probe is known to have ended, as far as can be told from what was written. */
sealed interface SessionEnding {

    /** Ended with a recorded stop reason. */
    data class Clean(val reason: StopReason) : SessionEnding

    /**
     * Unlike Clean, these endings carry no stop reason. Each one names how an ending without a
     * reason was classified.
     */
    data object ProcessKilled : SessionEnding

    data object StillRunning : SessionEnding

    data object AbruptUnresolved : SessionEnding

    data object PowerLoss : SessionEnding
}
