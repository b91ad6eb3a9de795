/*
 * Names how the next wake alarm was scheduled, each with a readable label; parse maps a stored
 * name back.
 */
package dev.landarex.core.probe

enum class WakeMethod(val label: String) {
    ALARM_CLOCK("setAlarmClock, the alarm-clock tier, exempt from doze"),
    EXACT_WHILE_IDLE("setExactAndAllowWhileIdle, the exact fallback"),
    INEXACT_WHILE_IDLE("setAndAllowWhileIdle, inexact, because exact alarms were refused"),
    NONE("no alarm could be scheduled at all");

    companion object {
        /**
         * Only an exact constant name matches; null or unknown names give null.
         */
        fun parse(name: String?): WakeMethod? = entries.firstOrNull { it.name == name }
    }
}
