package dev.landarex.core.voice

/**
 * The timestamps known about a key press; each one may be absent.
 */
data class PressTimes(
    val keyEventAt: Long? = null,
    val launchAt: Long? = null,
    /** When the host activity was created. */
    val hostCreatedAt: Long? = null,
) {
    companion object {
        /**
         * A shared value with every timestamp absent.
         */
        val NONE = PressTimes()
    }
}
