package dev.landarex.core.probe

/**
 * Reachability result for one configured host: whether it was [reached], with an optional
 * [statusCode] and [rttMillis]. Immutable.
 */
data class HostResult(
    val host: String,
    val reached: Boolean,
    val statusCode: Int? = null,
    val rttMillis: Long? = null,
)
