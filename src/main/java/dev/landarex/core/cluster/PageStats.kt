package dev.landarex.core.cluster

/** A page's cost so far. */
data class PageStats(
    /** Frames completed so far. */
    val frames: Long,
    /** Errors raised so far. */
    val errors: Int,
    /** Its latest error, if any. */
    val lastError: String?,
)
