/*
 * Builds one driver-facing sentence from a budget's stages, time and sample limits, and planned
 * wake-up count, plus the caller's counts for this run.
 */
package dev.landarex.core.probe

/**
 * Turns a [ProbeBudget] into one sentence for the driver to show.
 */
object PowerStatement {

    fun describe(budget: ProbeBudget, samplesTaken: Int, wakeUpsMade: Int): String {
        // Integer division truncates, so the default 14-hour budget prints 14, but a 90-minute
        // budget would print 1.
        val hours = budget.maxDurationMillis / 3_600_000
        // Shows intervals in whole seconds and stage ends in whole minutes; the default first
        // stage reads "every 20s up to 30 min".
        val stages = budget.stages.joinToString("; ") { stage ->
            "every ${stage.intervalMillis / 1000}s up to ${stage.untilMillis / 60_000} min " +
                "after the screen changes"
        }
        // The wake-up figure comes from plannedWakeUps; the default stages give 90 + 90 + 144 =
        // 324, under the 500-sample cap.
        return "This probe samples on a schedule that is dense right after the car is switched " +
            "off and sparse overnight ($stages), for at most $hours hours or " +
            "${budget.maxSamples} samples, and then stops by itself. A full run is about " +
            "${budget.plannedWakeUps()} wake-ups. This run has taken $samplesTaken samples " +
            "and made $wakeUpsMade small outbound requests. Each wake-up is brief, but on a " +
            "parked car the CPU and the modem draw from the 12 V battery -- which is why the " +
            "run is bounded and why the interval widens once nothing is changing. If you are " +
            "leaving the car standing for days, stop the probe."
    }
}
