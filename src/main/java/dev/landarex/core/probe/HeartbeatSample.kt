package dev.landarex.core.probe

/**
 * One immutable observation of everything the heartbeat records for a single tick.
 *
 * Nullable fields may be unavailable on a given tick. Trailing fields have defaults for ticks that
 * do not carry them.
 */
data class HeartbeatSample(
    val wallMillis: Long,
    val uptimeSeconds: Double,
    val elapsedRealtimeMillis: Long,
    val screenOn: Boolean,
    val interactive: Boolean,
    val batteryPercent: Int?,
    val charging: Boolean?,
    val transport: NetworkTransport,
    val cellularConnected: Boolean?,
    val signalLevel: Int?,
    val validated: Boolean?,
    val reachability: Reachability,
    val reachabilityRttMillis: Long?,
    val auxVoltage: Double?,
    val stopReason: StopReason,
    val intervalMillis: Long?,
    val sentry: SentryState = SentryState.UNKNOWN,
    val bootResumed: Boolean = false,
    val alarmLatenessMillis: Long? = null,
    val alarmDelivery: AlarmDelivery? = null,
    val seq: Long? = null,
    val reachDetail: String? = null,
    /** This tick's telematic sweep; [TelematicsSample.UNREAD] when none was read. */
    val telematics: TelematicsSample = TelematicsSample.UNREAD,
)
