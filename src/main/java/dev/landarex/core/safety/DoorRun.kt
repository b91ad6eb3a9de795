package dev.landarex.core.safety

/**
 * One door: its reading [before] the run, every attempt the run made, and the chosen [scale].
 *
 *  - [after] is the reading the last attempt left behind.
 *  - [movement] is the last attempt's movement, or [Movement.UNKNOWN] when there is none.
 */
data class DoorRun(
    val door: Door,
    val before: Double?,
    val attempts: List<WindowAttempt>,
    val scale: ScaleChoice? = null,
) {
    /**
     * Only the last attempt counts; with no attempts this is null.
     */
    val after: Double? get() = attempts.lastOrNull()?.after
    val movement: Movement get() = attempts.lastOrNull()?.movement ?: Movement.UNKNOWN
}
