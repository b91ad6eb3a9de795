/*
 * Maps a raw sentry reading to ACTIVE, INACTIVE or UNKNOWN. The input is trimmed and lowercased
 * first. An integer is decided by its sign, and a known word is decided by which set holds it.
 * Anything else, including null or blank input, gives UNKNOWN.
 */
package dev.landarex.core.remote

object SentryReading {

    enum class State {
        ACTIVE,
        INACTIVE,
        UNKNOWN;

        /** True only for ACTIVE; UNKNOWN counts as not active. */
        val active: Boolean get() = this == ACTIVE
    }

    private val ACTIVE_WORDS =
        setOf("on", "active", "recording", "armed", "arm", "true", "enabled", "enable", "guard")

    private val INACTIVE_WORDS =
        setOf("off", "idle", "inactive", "false", "none", "disabled", "disable", "standby")

    fun of(raw: String?): State {
        val v = raw?.trim()?.lowercase() ?: return State.UNKNOWN
        if (v.isEmpty()) return State.UNKNOWN
        // For example, "2" gives ACTIVE, while "0" and "-1" give INACTIVE.
        v.toIntOrNull()?.let { return if (it > 0) State.ACTIVE else State.INACTIVE }
        return when (v) {
            in ACTIVE_WORDS -> State.ACTIVE
            in INACTIVE_WORDS -> State.INACTIVE
            else -> State.UNKNOWN
        }
    }
}
