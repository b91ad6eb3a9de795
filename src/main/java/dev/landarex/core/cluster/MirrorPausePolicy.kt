package dev.landarex.core.cluster

/**
 * The fail-safe policy for "pause the virtual-display mirror while a camera owns the layer."
 *
 * Resuming is driven by the camera signal, and backed by a bounded watchdog, resume retry
 * and ceiling.
 *
 * Pure data in/out, with no Android or root dependencies.
 */
object MirrorPausePolicy {
    /** Watchdog interval (the poll that advances the pause timer and retries resume). */
    const val WATCHDOG_INTERVAL_MS = 30_000L

    /** Resume attempts before giving up and tearing down. */
    const val MAX_RESUME_ATTEMPTS = 3

    /** Hard ceiling for a pause (5 min). */
    const val CEILING_MS = 5L * 60_000L

    /**
     * Fires on camera-gate signals. [cameraOn] is the current camera state; [pauseEnabled]
     * is the setting.
     */
    fun onCameraSignal(
        state: MirrorPauseState,
        cameraOn: Boolean,
        pauseEnabled: Boolean,
    ): MirrorPauseDecision = when {
        // Checked first, so with the setting off even a paused mirror gets STAY here; resuming
        // falls to the other entry points.
        !pauseEnabled -> MirrorPauseDecision.STAY // setting off, never pause
        cameraOn && !state.isPaused -> MirrorPauseDecision.PAUSE // arm immediately
        // Camera off while not paused is already aligned and stays.
        !cameraOn && state.isPaused -> MirrorPauseDecision.RESUME // the fast path
        else -> MirrorPauseDecision.STAY // already aligned
    }

    /**
     * The gate check that runs before any other cluster operation. If a pause is in
     * effect, force a resume.
     */
    fun beforeAnyClusterOperation(state: MirrorPauseState): MirrorPauseDecision =
        if (state.isPaused) MirrorPauseDecision.RESUME else MirrorPauseDecision.STAY

    /**
     * Periodic poll. [healthy] is the caller's read of whether the projection is live; an
     * unhealthy projection while paused is retried.
     */
    fun onWatchdog(
        state: MirrorPauseState,
        nowMillis: Long,
        healthy: Boolean,
    ): MirrorPauseDecision {
        // Not paused means nothing to watch.
        val pausedAt = state.pausedAtMillis ?: return MirrorPauseDecision.STAY
        // Ceiling: a mirror paused too long is resumed, then torn down once the retries run out.
        if (nowMillis - pausedAt >= CEILING_MS) {
            // The ceiling wins over health: 300_000 ms after pausing, even a healthy projection is
            // resumed.
            return if (state.resumeAttempts >= MAX_RESUME_ATTEMPTS) {
                MirrorPauseDecision.GIVE_UP_AND_TEAR_DOWN
            } else {
                MirrorPauseDecision.RESUME
            }
        }
        // An unhealthy projection while paused: retry, bounded.
        if (!healthy) {
            // The counter only grows through resumeAttempted; after three recorded attempts the
            // next failing poll tears down.
            return if (state.resumeAttempts >= MAX_RESUME_ATTEMPTS) {
                MirrorPauseDecision.GIVE_UP_AND_TEAR_DOWN
            } else {
                MirrorPauseDecision.RESUME
            }
        }
        return MirrorPauseDecision.STAY
    }

    /** Transition helpers (pure state in → state out). */
    fun paused(pausedAtMillis: Long, armedBy: String) =
        MirrorPauseState(pausedAtMillis = pausedAtMillis, armedBy = armedBy)

    /**
     * Resets the attempt count too, so a later pause starts with the full retry budget.
     */
    fun resumed() = MirrorPauseState()

    /**
     * Keeps pausedAtMillis, so the ceiling is still measured from the original pause.
     */
    fun resumeAttempted(state: MirrorPauseState) =
        state.copy(resumeAttempts = state.resumeAttempts + 1)
}
