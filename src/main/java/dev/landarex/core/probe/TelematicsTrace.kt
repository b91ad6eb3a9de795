package dev.landarex.core.probe

/**
 * Turns a series of [HeartbeatSample]s into the things a report is actually about: the state
 * the truck moved through, and the moments its control unit went away and came back.
 *
 * Pure functions of the sample series, so no Android and no coroutines.
 */
object TelematicsTrace {

    // --- field changes ---------------------------------------------------------------------

    /**
     * Every place the truck's telematics configuration moved between two consecutive samples.
     * A field that could not be read on either side of the pair is not reported as a change.
     */
    fun changes(samples: List<HeartbeatSample>): List<TelematicsChange> =
        samples.zipWithNext().flatMap { (earlier, later) -> changesBetween(earlier, later) }

    /**
     * Every field is compared as text. The change takes its time and screen state from the later
     * sample of the pair.
     */
    private fun changesBetween(earlier: HeartbeatSample, later: HeartbeatSample): List<TelematicsChange> {
        val out = mutableListOf<TelematicsChange>()
        fun t(field: TelematicsField, before: String?, after: String?) {
            // Null on either side means that field was not read, so it is not a change. Equal
            // values produce nothing either.
            if (before == null || after == null || before == after) return
            out += TelematicsChange(field, later.wallMillis, before, after, screenOn = later.screenOn)
        }
        t(TelematicsField.PUSH_STATE, earlier.telematics.pushState, later.telematics.pushState)
        t(TelematicsField.BOOT_COUNT, earlier.telematics.bootCount?.toString(), later.telematics.bootCount?.toString())
        t(TelematicsField.CLOUD_REBOOT_NUM, earlier.telematics.cloudRebootNum, later.telematics.cloudRebootNum)
        t(TelematicsField.CLOUD_REBOOT_REASON, earlier.telematics.cloudRebootReason, later.telematics.cloudRebootReason)
        t(TelematicsField.CLOUD_APP_REG_STATUS, earlier.telematics.cloudAppRegStatus, later.telematics.cloudAppRegStatus)
        // An unknown service set counts as unread.
        t(TelematicsField.INIT_SERVICES,
            earlier.telematics.services.takeIf { it != InitServices.UNKNOWN }?.encode(),
            later.telematics.services.takeIf { it != InitServices.UNKNOWN }?.encode())
        return out
    }

    // --- restarts --------------------------------------------------------------------------

    /**
     * Every gap in the series that [GapAnalysis] reads as a restart, with [RestartKind] attached
     * and the boot counters from both sides of the gap.
     */
    fun restarts(samples: List<HeartbeatSample>): List<UnitRestart> =
        samples.zipWithNext().mapNotNull { (earlier, later) ->
            if (!GapAnalysis.restarted(earlier, later)) return@mapNotNull null
            // Both sides' counters are kept even when the kind comes out UNDETERMINED.
            // cloudRebootCount is null when the text is not a number.
            UnitRestart(
                later.wallMillis,
                classify(earlier.telematics.bootCount, later.telematics.bootCount),
                earlier.telematics.bootCount,
                later.telematics.bootCount,
                earlier.telematics.cloudRebootCount,
                later.telematics.cloudRebootCount,
                later.bootResumed,
            )
        }

    /**
     * Only the boot count decides the kind. For example, 41 then 41 is QUICK_RESUME. 41 then 42,
     * or any other different value including a lower one, is COLD_BOOT.
     */
    private fun classify(before: Int?, after: Int?): RestartKind = when {
        before == null || after == null -> RestartKind.UNDETERMINED
        after == before -> RestartKind.QUICK_RESUME
        else -> RestartKind.COLD_BOOT
    }

    // --- telematics changes while parked ---------------------------------------------------

    /** The [TelematicsChange]s that happened while the screen was off. */
    fun whileParked(changes: List<TelematicsChange>): List<TelematicsChange> =
        changes.filter { !it.screenOn }
}
