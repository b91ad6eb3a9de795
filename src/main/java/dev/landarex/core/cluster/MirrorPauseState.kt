package dev.landarex.core.cluster

/** Everything the watchdog needs to decide, as pure data. */
data class MirrorPauseState(
    val pausedAtMillis: Long? = null, // null = not paused
    val armedBy: String = "", // source of the pause
    val watchdogChecks: Int = 0, // watchdog poll count
    val resumeAttempts: Int = 0, // bounded retry count
) {
    /**
     * Paused exactly when a timestamp is set; armedBy and the counters do not affect it.
     */
    val isPaused: Boolean get() = pausedAtMillis != null
}
