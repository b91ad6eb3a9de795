package dev.landarex.core.probe

/**
 * Whether the OS still holds our wake alarm, as read from the platform's
 * alarm table rather than from our own stored state.
 */
data class AlarmHold(
    /** What we could establish. */
    val kind: AlarmHoldKind,
    /** Milliseconds until the alarm is due. */
    val dueInMillis: Long?,
    /** Milliseconds since the alarm was due. */
    val overdueByMillis: Long?,
    /** Whether our own PendingIntent still exists. */
    val pendingIntentAlive: Boolean?,
    /**
     * How the alarm was booked, if known. It changes the wording and is
     * deliberately not folded into [kind].
     */
    val method: WakeMethod?,
    val evidence: String,
) {
    fun describe(): String {
        return when (kind) {
            AlarmHoldKind.HELD -> {
                val due = dueInMillis?.let { humanise(it) }
                val how = method?.let { " Booked with ${it.label}." } ?: ""
                // dueInMillis is zero once the alarm is due or overdue, so only a positive value
                // gets a countdown.
                if (due != null && dueInMillis > 0) {
                    "The system STILL HOLDS our alarm, due in $due.$how"
                } else {
                    "The system STILL HOLDS our alarm, and it is due now.$how"
                }
            }

            AlarmHoldKind.DROPPED -> {
                // DROPPED can carry a zero overdue; only a positive one adds the "was due"
                // sentence.
                val overdue = overdueByMillis?.takeIf { it > 0 }?.let { humanise(it) }
                val when_ = overdue?.let { " It was due $it ago and nothing fired." } ?: ""
                "The system NO LONGER HOLDS our alarm.$when_ Android drops an app's alarms when the " +
                    "app is force-stopped, and this unit runs a vendor service called " +
                    "com.byd.checkandkill. That is the most likely explanation, and it means the " +
                    "alarm was never going to fire -- not that the unit slept too deeply to wake for it."
            }

            AlarmHoldKind.UNKNOWN ->
                "Could not check whether the system still holds our alarm: $evidence. " +
                    "Our own stored state says one is outstanding, and that state is not evidence " +
                    "-- it is only what we wrote down when we asked for it."

            AlarmHoldKind.NONE_SCHEDULED -> "No wake alarm is scheduled."
        }
    }

    /**
     * Values are truncated, not rounded. For example, 45_000 gives "45 seconds", 7_190_000 gives
     * "119 minutes", and 7_500_000 gives "2 hours 5 minutes".
     */
    private fun humanise(millis: Long): String {
        val minutes = millis / 60_000
        return when {
            minutes < 1 -> "${millis / 1_000} seconds"
            minutes < 120 -> "$minutes minutes"
            else -> "${minutes / 60} hours ${minutes % 60} minutes"
        }
    }
}
