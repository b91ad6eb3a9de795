package dev.landarex.core.probe

/**
 * The persisted evidence of a single run: when it began and how many samples it
 * has written.
 */
data class RunProgress(
    val startedAtMillis: Long,
    val samplesTaken: Int,
) {
    /** Whether a run is in progress at all. [NONE] is the resting state. */
    val isActive: Boolean get() = startedAtMillis > 0

    /**
     * The check itself lives in the budget. Here it only passes along the sample count and the
     * start time.
     */
    fun exhausted(budget: ProbeBudget, nowMillis: Long): Boolean =
        budget.exhausted(samplesTaken, startedAtMillis, nowMillis)

    companion object {
        // A start of 0 is what makes isActive false, so a run started at time 0 would read as
        // NONE.
        val NONE = RunProgress(startedAtMillis = 0L, samplesTaken = 0)

        fun started(atMillis: Long) = RunProgress(startedAtMillis = atMillis, samplesTaken = 0)
    }
}
