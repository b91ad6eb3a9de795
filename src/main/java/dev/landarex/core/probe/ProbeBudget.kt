package dev.landarex.core.probe

/**
 * The numeric budget of one run. A run stops once either [maxSamples] or
 * [maxDurationMillis] is reached.
 */
data class ProbeBudget(
    val stages: List<ProbeStage> = DEFAULT_STAGES,
    val maxSamples: Int = 500,
    val maxDurationMillis: Long = 14 * 60 * 60 * 1000L,
    /** Reachability is tested once every this many polling intervals. */
    val reachabilityEveryNIntervals: Int = 3,
) {
    /** Longest interval across all stages — the widest the cadence can stretch. */
    fun coarsestIntervalMillis(): Long {
        // Throws NoSuchElementException when stages is empty.
        return stages.maxOf { it.intervalMillis }
    }

    /**
     * The interval that applies once [elapsedMillis] of the run has passed. Past the last
     * stage the last stage's interval keeps applying rather than polling stopping.
     */
    fun intervalAt(elapsedMillis: Long): Long =
        stages.firstOrNull { elapsedMillis < it.untilMillis }?.intervalMillis
            ?: stages.last().intervalMillis

    /**
     * True once the time since the last reachability check reaches
     * [reachabilityEveryNIntervals] polling intervals at the current stage.
     */
    fun shouldTestReachability(elapsedMillis: Long, sinceLastCheckMillis: Long): Boolean =
        sinceLastCheckMillis >= intervalAt(elapsedMillis) * reachabilityEveryNIntervals

    /** The reachability check expressed as a wall-clock interval at [elapsedMillis]. */
    fun reachabilityIntervalAt(elapsedMillis: Long): Long =
        intervalAt(elapsedMillis) * reachabilityEveryNIntervals

    /**
     * The number of wake-ups a full run through every stage needs, capped at [maxSamples].
     */
    fun plannedWakeUps(): Int {
        var previousUntil = 0L
        var total = 0
        for (stage in stages) {
            // Negative widths count as zero, so a stage whose untilMillis is not above the
            // previous one adds nothing.
            val width = (stage.untilMillis - previousUntil).coerceAtLeast(0L)
            // Integer division floors, and an intervalMillis of zero throws ArithmeticException.
            // With the defaults the stages give 1_800_000/20_000 = 90, then 5_400_000/60_000 = 90,
            // then 43_200_000/300_000 = 144.
            total += (width / stage.intervalMillis).toInt()
            previousUntil = stage.untilMillis
        }
        // With the defaults the total is 324, which is below 500, so the cap does not apply.
        return total.coerceAtMost(maxSamples)
    }

    /** True once the run has reached either budget. */
    fun exhausted(samples: Int, startedAtMillis: Long, nowMillis: Long): Boolean =
        samples >= maxSamples || nowMillis - startedAtMillis >= maxDurationMillis


    /**
     * The last default stage ends at 14 hours, the same as the default maxDurationMillis.
     */
    companion object {
        /**
         * The default schedule: dense right after the car is switched off, then sparse
         * once nothing is changing.
         */
        val DEFAULT_STAGES = listOf(
            ProbeStage(untilMillis = 30 * 60_000L, intervalMillis = 20_000L),
            ProbeStage(untilMillis = 2 * 60 * 60_000L, intervalMillis = 60_000L),
            ProbeStage(untilMillis = 14 * 60 * 60_000L, intervalMillis = 5 * 60_000L),
        )

        /** Upper bound on the probe log, in bytes. */
        const val MAX_LOG_BYTES = 512L * 1024
    }
}
