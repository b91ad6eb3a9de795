package dev.landarex.core.probe

/**
 * One detected unit restart, with the boot and cloud reboot counters observed before and after it.
 *
 * @property atWallMillis wall-clock time the restart is placed at
 * @property kind the pattern that identified the restart
 * @property bootCountBefore boot counter before the restart; null when absent
 * @property bootCountAfter boot counter after the restart; null when absent
 * @property cloudRebootBefore cloud reboot counter before the restart; null when absent
 * @property cloudRebootAfter cloud reboot counter after the restart; null when absent
 * @property bootResumedAfter whether a resumed boot was observed after the restart
 */
data class UnitRestart(
    val atWallMillis: Long,
    val kind: RestartKind,
    val bootCountBefore: Int?,
    val bootCountAfter: Int?,
    val cloudRebootBefore: Int?,
    val cloudRebootAfter: Int?,
    val bootResumedAfter: Boolean,
) {
    /** True when the cloud reboot counter climbed across the restart. */
    val cloudRebootClimbed: Boolean
        get() {
            // A missing counter on either side counts as no climb, so a restart with incomplete
            // readings never reports a cloud reboot.
            val before = cloudRebootBefore ?: return false
            val after = cloudRebootAfter ?: return false
            // Strict comparison: an equal or lower counter after the restart is not a climb.
            return after > before
        }
}
