package dev.landarex.core.probe

/**
 * Everything the probe has established, assembled from the log.
 */
data class Analysis(
    val sessions: List<ProbeSession>,
    val endings: List<SessionEnding>,
    val observations: List<ShutdownObservation>,
    val kills: List<KilledRun>,
    val suspends: List<Gap> = emptyList(),
    val wakes: List<AlarmWake> = emptyList(),
) {
    /** Most recent session, or null before the first run. */
    val lastSession: ProbeSession? get() = sessions.lastOrNull()

    /** Most recent ending, or null if nothing has ended yet. */
    val lastEnding: SessionEnding? get() = endings.lastOrNull()

    /** Most recent observation, or null if there is none. */
    val latest: ShutdownObservation? get() = observations.lastOrNull()

    /** The longest suspended stretch of any gap, in ms; 0 when there are no gaps. */
    val longestSuspendMillis: Long get() = suspends.maxOfOrNull { it.suspendedMillis } ?: 0L

    /** Suspended time, totalled over all gaps. */
    val totalSuspendedMillis: Long get() = suspends.sumOf { it.suspendedMillis }
}
