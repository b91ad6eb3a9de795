package dev.landarex.core.voice

/**
 * Watches the [RecordingReport]s for our **own** capture session and tells when
 * that capture is silenced.
 */
public class OwnCaptureSilence(
    ignoreFor: Long = 700L,
) {
    /** The capture session we record through, or null when not recording. */
    private var ownSessionId: Int? = null

    private val silence = CaptureSilence(ignoreFor)

    /** The session we will be recording through from now on. */
    public fun captureStarted(clientAudioSessionId: Int) {
        ownSessionId = clientAudioSessionId
        silence.restartClock()
    }

    /** Back to normal: no own session, clock restarted. */
    public fun captureStopped() {
        ownSessionId = null
        silence.restartClock()
    }

    public val live: Boolean get() = ownSessionId != null

    public val observation: CaptureObservation get() = silence.observation

    /**
     * Our own capture configuration just changed. Ignored while not recording or
     * when the silenced state is unknown.
     */
    public fun onOwnConfiguration(muted: Boolean?, now: Long): Boolean {
        // A null muted means the state is unknown, so it is dropped rather than read as unmuted.
        if (ownSessionId == null || muted == null) return false
        return silence.onReport(muted, now)
    }

    /** As [onOwnConfiguration], picking our own session out of a list of reports. */
    public fun onReports(reports: List<RecordingReport>, now: Long): Boolean {
        // Reports that arrive while not recording return false and never reach the silence
        // tracker.
        val own = ownSessionId ?: return false
        // Only the first report with our session id counts; a list without it returns false.
        val mine = reports.firstOrNull { it.clientAudioSessionId == own } ?: return false
        return silence.onReport(mine.silenced, now)
    }

    /** Periodic check, only while recording. */
    public fun onTick(now: Long): Boolean =
        ownSessionId != null && silence.onTick(now)
}
