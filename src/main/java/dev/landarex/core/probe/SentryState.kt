package dev.landarex.core.probe

/**
 * The car's own view of Sentry Mode at one instant.
 *
 * It is an enum and not a `Boolean?` because "off" and "could not ask" must not
 * collapse: a value that could not be read is UNKNOWN, distinguishable from one
 * that genuinely read ON or OFF.
 */
enum class SentryState {
    UNKNOWN,
    OFF,
    ON,
    ;

    /**
     * Null, blank and unlisted words all fall to UNKNOWN. For example, " On " reads ON, while
     * "yes" reads UNKNOWN.
     */
    companion object {
        /**
         * Reads the int (`1`/`0`), boolean and word forms of the setting,
         * ignoring surrounding whitespace and case.
         *
         * Anything unrecognised is UNKNOWN rather than OFF, so an unexpected
         * value is never reported as Sentry being switched off.
         */
        fun parse(raw: String?): SentryState =
            when (raw?.trim()?.lowercase()) {
                "1", "true", "on", "enabled", "enable" -> ON
                "0", "false", "off", "disabled", "disable" -> OFF
                else -> UNKNOWN
            }
    }
}
