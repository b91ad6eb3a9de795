package dev.landarex.core.safety

/** One write made for a door during a window run. */
data class WindowAttempt(
    val door: Door,
    val action: String,
    val value: Int,
    val kind: AttemptKind,
    val report: WriteReport,
    /** The opening read after this write, if one was taken; else null. */
    val after: Double? = null,
    val movement: Movement = Movement.UNKNOWN,
)
