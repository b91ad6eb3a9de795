package dev.landarex.core.ai

/**
 * When the user asked for, as the model names it.
 */
enum class WeatherWhen(val id: String) {
    NOW("now"),
    TODAY("today"),
    TONIGHT("tonight"),
    TOMORROW("tomorrow"),
    MONDAY("monday"),
    TUESDAY("tuesday"),
    WEDNESDAY("wednesday"),
    THURSDAY("thursday"),
    FRIDAY("friday"),
    SATURDAY("saturday"),
    SUNDAY("sunday");

    companion object {
        /**
         * Matching is exact and case-sensitive: "Monday" or an unknown id gives null.
         */
        fun ofId(id: String): WeatherWhen? = entries.firstOrNull { it.id == id }
    }
}
