package dev.landarex.core.probe

/**
 * Pure accounting over a sample series. No android.* anywhere in here.
 */
data class ProbeSession(val samples: List<HeartbeatSample>) {
    /**
     * This throws NoSuchElementException on an empty sample list.
     */
    val startedAtMillis: Long get() = samples.first().wallMillis
    val endedAtMillis: Long get() = samples.last().wallMillis
    /**
     * This is wall-clock time, not elapsedRealtime.
     */
    val durationMillis: Long get() = endedAtMillis - startedAtMillis

    /** Uptime at the first sample. */
    val millisSinceBootAtStart: Long get() = samples.first().elapsedRealtimeMillis
    val bootResumed: Boolean get() = samples.first().bootResumed
}
