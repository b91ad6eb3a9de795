package dev.landarex.core.probe

/**
 * One alarm delivery, rebuilt from the persisted heartbeat samples.
 *
 * A wake that was only noticed overdue is kept and marked as not delivered,
 * rather than silently dropped.
 */
data class AlarmWake(
    val recordedAtMillis: Long,
    val latenessMillis: Long,
    val delivered: Boolean,
    val reachable: Boolean,
    val transport: NetworkTransport,
    val validated: Boolean?,
    val reachNote: String? = null,
) {
    companion object {
        /**
         * A sample counts as a wake if it has either a lateness or a delivery mark. A missing
         * lateness becomes 0. Only NOTICED_OVERDUE counts as undelivered, so a null delivery reads
         * as delivered. The oldest-first order lets lastDelivered return the newest delivered
         * wake.
         */
        fun from(samples: List<HeartbeatSample>): List<AlarmWake> =
            samples
                .filter { it.alarmLatenessMillis != null || it.alarmDelivery != null }
                .sortedBy { it.wallMillis }
                .map { sample ->
                    AlarmWake(
                        recordedAtMillis = sample.wallMillis,
                        latenessMillis = sample.alarmLatenessMillis ?: 0L,
                        delivered = sample.alarmDelivery != AlarmDelivery.NOTICED_OVERDUE,
                        reachable = sample.reachability == Reachability.OK,
                        transport = sample.transport,
                        validated = sample.validated,
                        reachNote = ReachabilityReport.describe(sample),
                    )
                }

        /** The last time an alarm actually fired, if it ever did. */
        fun lastDelivered(wakes: List<AlarmWake>): AlarmWake? =
            wakes.lastOrNull { it.delivered }
    }
}
