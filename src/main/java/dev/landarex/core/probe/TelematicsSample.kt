package dev.landarex.core.probe

/**
 * One attempt to read the telematics unit's configuration.
 *
 * Every field is independently nullable, so a read that fails does not discard the reads
 * that still worked.
 */
data class TelematicsSample(
    val pushState: String? = null,
    val pushChanges: Int? = null,
    val bootCount: Int? = null,
    val cloudRebootNum: String? = null,
    val cloudRebootReason: String? = null,
    val cloudAppRegStatus: String? = null,
    val services: InitServices = InitServices.UNKNOWN,
) {
    /** True if any read above succeeded. A sample with nothing in it has nothing to log. */
    val anyRead: Boolean
        get() = pushState != null || pushChanges != null || bootCount != null || cloudRebootNum != null ||
            cloudRebootReason != null || cloudAppRegStatus != null || services != InitServices.UNKNOWN

    /** `cloudRebootNum` read as an integer, or null when it is missing or not a number. */
    val cloudRebootCount: Int?
        get() = cloudRebootNum?.trim()?.toIntOrNull()

    /**
     * anyRead is false for this value, so it is a sample with nothing to log.
     */
    companion object {
        /** A sample with nothing in it to log. */
        val UNREAD = TelematicsSample()
    }
}
