package dev.landarex.core.charging

/** One curve buffer: its id, the span of its samples and, once finished, when it ended. */
data class CurveBuffer(
    val id: String,
    val firstSampleMillis: Long,
    val lastSampleMillis: Long,
    val endedMillis: Long? = null,
)
