package dev.landarex.core.probe

/**
 * A probe run that was killed, as read from the samples it left behind.
 */
data class KilledRun(
    /** When the probe started. */
    val startedAtMillis: Long,
    /** When the last sample it wrote landed. */
    val lastSampleAtMillis: Long,
    val samples: Int,
    /** The last sample was taken after the screen went off. */
    val afterScreenOff: Boolean,
) {

    /**
     * This is not clamped. It is negative when lastSampleAtMillis is earlier than startedAtMillis.
     */
    val durationMillis: Long get() = lastSampleAtMillis - startedAtMillis
}
