package dev.landarex.core.start

/**
 * Which kind of start this process is, judged by two clocks: the wall clock and the time since boot.
 *
 * A wall-clock gap between two runs that outruns their since-boot gap is read as a suspension.
 *
 * [cameBackFromColdBoot] is a separate and simpler question: not "was I frozen for a while" but "did
 * this process come into existence after a power cycle".
 */
object StartHistory {

    /** A wall-over-uptime gap of at least this is treated as a suspension rather than noise. */
    const val SUSPENSION_EVIDENCE_MILLIS: Long = 5 * 60 * 1_000L

    /**
     * The gap between two runs' wall clocks minus the gap between their uptimes, in milliseconds, or
     * `null` when there is none worth reporting.
     */
    fun suspendedForMillis(wallGapMillis: Long, sinceBootGapMillis: Long): Long? {
        // Example: a 10-minute wall gap (600000) over a 2-minute uptime gap (120000) leaves
        // 480000, which is at least 300000 and so is reported. A wall clock set backwards gives a
        // negative value and null.
        val frozen = wallGapMillis - sinceBootGapMillis
        return frozen.takeIf { it >= SUSPENSION_EVIDENCE_MILLIS }
    }

    /** True when [current] started after a power cycle that followed [previous]. */
    fun cameBackFromColdBoot(previous: StartRecord, current: StartRecord): Boolean {
        // Uptime going *down* is the hard proof and needs no boot_count comparison to stand.
        val uptimeReset = current.atSinceBootMillis < previous.atSinceBootMillis
        // boot_count changing under an otherwise plausible timeline is the same fact, read differently.
        val countChanged = previous.bootCount != null &&
            current.bootCount != null &&
            previous.bootCount != current.bootCount
        // If either boot count is null, only the uptime test can decide.
        return uptimeReset || countChanged
    }

    /** Classifies the interval between [record] (the previous run, if any) and [current]. */
    fun classify(record: StartRecord?, current: StartRecord): ProcessGap = when {
        record == null -> ProcessGap.FIRST_EVER
        // This check must come before the suspension test. After a reboot the uptime gap is
        // negative, which would inflate the wall-minus-uptime difference into a false suspension.
        cameBackFromColdBoot(record, current) -> ProcessGap.AFTER_COLD_BOOT
        else -> {
            val suspended = suspendedForMillis(
                wallGapMillis = current.atWallClockMillis - record.atWallClockMillis,
                sinceBootGapMillis = current.atSinceBootMillis - record.atSinceBootMillis
            )
            if (suspended != null) ProcessGap.AFTER_A_SUSPENSION else ProcessGap.WITHIN_ONE_WAKING_PERIOD
        }
    }

    /**
     * The sentences the Diagnostics row says about one run. [suspendedMillis] is null when the
     * two timelines agree; [armingExplanation] completes the sentence that begins "Auto-start".
     */
    fun describe(
        current: StartRecord,
        record: StartRecord?,
        suspendedMillis: Long?,
        armingExplanation: String
    ): String = buildString {
        append("started by ").append(current.signal.label)
        current.bootCount?.let { append("; boot count ").append(it) }
        append("; ").append(classify(record, current).sentence).append(". ")
        // This uses the caller's value and does not recompute it from the two records, so the
        // sentence can differ from the classification above.
        if (suspendedMillis == null) {
            append("This process has not been suspended since it started, as expected")
        } else {
            append("This process appears to have survived ")
            append(minutes(suspendedMillis))
            append(" of suspension, which is not expected on this firmware")
            append(" (a network clock correction of that size reads the same)")
        }
        append(". Auto-start ").append(armingExplanation).append('.')
    }

    fun minutes(millis: Long): String {
        val total = millis / 60_000L
        // Integer division truncates. 119 minutes reads "119 min", 150 minutes reads "2 h", and
        // anything under a minute reads "0 min".
        return if (total < 120) "$total min" else "${total / 60} h"
    }
}
