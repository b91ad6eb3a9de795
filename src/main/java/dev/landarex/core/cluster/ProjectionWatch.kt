package dev.landarex.core.cluster

/**
 * The bounded post-launch watch over the cluster projection: a pure state
 * machine that folds probe verdicts into a [WatchState] and a [WatchDecision].
 */
object ProjectionWatch {
    /** Healthy polls needed before the watch finishes healthy. */
    const val POLLS = 4

    /** Spacing between probes. */
    const val INTERVAL_MS = 2_000L

    /** Auto-relaunches allowed before a lost projection finishes the watch. */
    const val MAX_RELAUNCHES = 1

    /**
     * Fold one probe [verdict] into [state], returning the next state and the
     * [WatchDecision] to act on:
     *
     * - `UNKNOWN` keeps the state unchanged and keeps watching;
     * - a healthy verdict ticks the poll counter; the [POLLS]-th finishes the watch;
     * - a lost (`MODE_LOST` / `LOST`) verdict ticks the poll counter and fires a
     *   relaunch while `relaunchesUsed < MAX_RELAUNCHES`, then finishes lost.
     */
    fun next(state: WatchState, verdict: WatchVerdict): Pair<WatchState, WatchDecision> {
        // Computed for every verdict but discarded on UNKNOWN, so unknown probes never count
        // toward POLLS.
        val pollsDone = state.pollsDone + 1
        return when (verdict) {
            WatchVerdict.UNKNOWN -> state to WatchDecision.KEEP_WATCHING

            WatchVerdict.HEALTHY -> {
                val next = state.copy(pollsDone = pollsDone)
                // Lost polls count too: one LOST followed by three HEALTHY reaches 4 and finishes
                // healthy.
                if (pollsDone >= POLLS) {
                    next.copy(finished = true) to WatchDecision.FINISH_HEALTHY
                } else {
                    next to WatchDecision.KEEP_WATCHING
                }
            }

            WatchVerdict.LOST, WatchVerdict.MODE_LOST -> {
                // With MAX_RELAUNCHES = 1 the first lost verdict relaunches and the second
                // finishes lost.
                if (state.relaunchesUsed < MAX_RELAUNCHES) {
                    state.copy(pollsDone = pollsDone, relaunchesUsed = state.relaunchesUsed + 1) to
                        WatchDecision.RELAUNCH_ON_CLUSTER
                } else {
                    state.copy(pollsDone = pollsDone, finished = true) to WatchDecision.FINISH_LOST
                }
            }
        }
    }

    /**
     * Classify one cluster snapshot.
     *
     * Order matters — [WatchVerdict.UNKNOWN] is decided on the raw [probed]
     * flag first, so a failed probe never classifies as healthy.
     */
    fun verdict(
        task: TaskSnapshot?,
        clusterDisplayId: Int,
        probed: Boolean,
        requireResident: Boolean = false,
    ): WatchVerdict = when {
        !probed -> WatchVerdict.UNKNOWN
        // A missing task, or one on another display, is LOST rather than MODE_LOST.
        task == null -> WatchVerdict.LOST
        !task.isOn(clusterDisplayId) -> WatchVerdict.LOST
        // Freeform residency is only checked when the caller asks for it.
        requireResident && !task.isFreeform -> WatchVerdict.MODE_LOST
        else -> WatchVerdict.HEALTHY
    }
}
