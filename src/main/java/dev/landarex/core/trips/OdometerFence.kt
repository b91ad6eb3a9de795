package dev.landarex.core.trips

/**
 * Identity fence for the odometer counter: two counter readings are comparable only within one
 * series, and a series is named by the process that produced it plus its epoch.
 */
data class OdometerFence(
    val processId: Long,
    val epoch: Long,
) {
    /** Two observations are in the same series iff they came from the same process AND epoch. */
    fun sameSeriesAs(other: OdometerFence): Boolean = this == other

    /**
     * Same-series checks rest on data-class equality over both processId and epoch.
     */
    companion object {
        fun of(processId: Long, epoch: Long): OdometerFence = OdometerFence(processId, epoch)
    }
}
