package dev.landarex.core.remote

/**
 * A command received for remote execution.
 */
data class RemoteCommand(
    val id: String,
    val type: String,
    val params: Map<String, Any?> = emptyMap(),
    val expiresAtMs: Long? = null,
) {
    /**
     * This is mapped from type on every read rather than stored, so type always keeps the raw wire
     * string as received.
     */
    val commandType: RemoteCommandType? get() = RemoteCommandType.ofWire(type)

    /** True once nowMs has reached the expiry time; a command without one never expires. */
    fun expired(nowMs: Long): Boolean = expiresAtMs != null && nowMs >= expiresAtMs

    /** Reads a whole-number parameter that may arrive as Long, Int or Double. Anything
     *  else, or a fractional Double, answers null. */
    fun intParam(name: String): Int? = when (val v = params[name]) {
        is Long -> v.toInt()
        is Int -> v
        is Double -> if (v % 1.0 == 0.0) v.toInt() else null
        else -> null
    }
}
