package dev.landarex.core.cluster

/**
 * Progress of re-asserting the live frame. A write that was acted on resets the consecutive-failure
 * count and adds to the re-assert count; any other outcome adds a failure, and after
 * [MAX_CONSECUTIVE_FAILURES] failures in a row the state is stopped.
 */
data class FrameReassertState(
    val consecutiveFailures: Int = 0,
    val stopped: Boolean = false,
    val reassertCount: Int = 0,
) {
    fun onOutcome(outcome: PanelWriteOutcome): FrameReassertState = when (outcome) {
        // Success also clears stopped, so one acted-on write revives a stopped state.
        PanelWriteOutcome.ACTED_ON ->
            FrameReassertState(consecutiveFailures = 0, stopped = false, reassertCount = reassertCount + 1)
        PanelWriteOutcome.INERT, PanelWriteOutcome.REJECTED, PanelWriteOutcome.UNKNOWN -> {
            // With the limit at 3, three failures in a row give counts 1, 2, 3 and stop on the
            // third. Later failures keep counting and stay stopped.
            val failures = consecutiveFailures + 1
            FrameReassertState(
                consecutiveFailures = failures,
                stopped = failures >= MAX_CONSECUTIVE_FAILURES,
                reassertCount = reassertCount,
            )
        }
    }

    companion object {
        const val MAX_CONSECUTIVE_FAILURES = 3

        /** Interval between re-asserts of the live frame. */
        const val INTERVAL_MS = 5_000L
    }
}
