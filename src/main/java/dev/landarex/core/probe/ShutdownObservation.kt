package dev.landarex.core.probe

/**
 * The shutdown observation: whether the device stayed alive and online after screen-off, and for
 * how long.
 */
data class ShutdownObservation(
    /** Wall-clock time the screen went off, or null if unknown. */
    val screenOffAtMillis: Long?,

    /** Last time the probe was verifiably alive. */
    val lastAliveAtMillis: Long,

    /** Milliseconds between screen-off and the last verified-alive time, or null if unknown. */
    val aliveAfterScreenOffMillis: Long?,

    /** Last time internet was verifiably working, or null if never seen. */
    val lastWorkingInternetAtMillis: Long?,

    /** Milliseconds between screen-off and the last verified-working-internet time. */
    val internetAfterScreenOffMillis: Long?,

    /** Network transport seen most recently. */
    val lastTransport: NetworkTransport,

    /** Sentry state seen most recently. */
    val sentry: SentryState,

    /** Number of samples taken after screen-off. */
    val samplesAfterScreenOff: Int,

    /** The uncertainty (ms) of the timestamps involved. */
    val resolutionMillis: Long,

    /** Evidence collected alongside the timing. */
    val evidence: ShutdownEvidence,

    /** True when [lastAliveAtMillis] is only a lower bound, not an observed death. */
    val lowerBoundOnly: Boolean,
)
