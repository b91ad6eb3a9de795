package dev.landarex.core.safety

/**
 * What came back from one run.
 */
data class WindowRunResult(
    val request: WindowRequest,
    val doors: List<DoorRun>,
    val attempts: List<WindowAttempt>,
    /** The scale this run learned, if any. */
    val learned: WindowScale?,
) {
    /**
     * One report per attempt, in attempt order, fallbacks included; no attempts gives an empty
     * list.
     */
    val reports: List<WriteReport>
        get() = attempts.map { it.report }

    /** The value of the first fallback attempt, if one was made. */
    val fallback: Int?
        get() = attempts.firstOrNull { it.kind == AttemptKind.FALLBACK }?.value

    /** True when any door's window did not move. */
    val anyNotMoved: Boolean
        get() = doors.any { it.movement == Movement.NOT_MOVED }
}
