package dev.landarex.core.probe

import kotlin.math.abs

/**
 * The does-the-app-see-a-wake-up test: the texts shown to the driver and the
 * reading of the most recent scheduled-alarm wake.
 */
object WakeTest {

    /**
     * What the driver is told to do for the test with the car left on.
     */
    const val CAR_ON_INSTRUCTION =
        "You do not have to park for this. Set the 10-minute alarm, leave the car " +
            "switched on and leave the app alone. If it fires, the alarm mechanism works " +
            "and whatever went wrong belongs to shutdown. If it does NOT fire with the " +
            "car running, something is stopping this app while the car is on, which is " +
            "a bigger problem and a more fixable one. Either answer is worth the ten " +
            "minutes, and the longer delays are for after that."

    /**
     * What one wake test costs in power, stated for the driver.
     */
    const val POWER_STATEMENT =
        "A wake test costs one wake-up: the CPU comes out of sleep, one small " +
            "outbound request is made, and it goes back to sleep. That is far less " +
            "than leaving the probe sampling, and it is the measurement that decides " +
            "whether a phone app is possible at all. Only one alarm is outstanding " +
            "at a time."

    /** Formats a duration in milliseconds as seconds, minutes, or hours and minutes. */
    private fun humanise(millis: Long): String {
        // Integer division truncates, so 119_000 ms reads "1 minutes". Under a minute the value is
        // shown in seconds. From 120 minutes up it splits into hours, e.g. 150 minutes gives "2
        // hours 30 minutes".
        val minutes = millis / 60_000
        return when {
            minutes < 1 -> "${millis / 1000} seconds"
            minutes < 120 -> "$minutes minutes"
            else -> "${minutes / 60} hours ${minutes % 60} minutes"
        }
    }

    /**
     * Describes the most recent wake test: whether it fired, how late, and whether
     * an outbound request completed. Says so when no test has run yet.
     */
    fun describe(wakes: List<AlarmWake>): String {
        // Only the final entry is read and earlier wakes are ignored, so the caller's list order
        // decides which test gets described.
        val last = wakes.lastOrNull()
        return when {
            last == null ->
                "No wake test has run yet. Set one of the alarms below. The 10-minute " +
                    "one is valid with the car left running, so this can be answered " +
                    "now rather than after a night parked."
            // abs makes the overdue text read the same whichever sign latenessMillis carries.
            !last.delivered ->
                "The alarm DID NOT FIRE. It was found already " +
                    humanise(abs(last.latenessMillis)) + " overdue when this app next " +
                    "ran, which means nothing woke -- an alarm that fires late still " +
                    "fires, and this one did not arrive at all. The usual cause is that " +
                    "the app was force-stopped and Android dropped its alarms with it. " +
                    "The alarm-hold check on this screen settles which it was."
            else -> {
                val lateness = abs(last.latenessMillis)
                // Under 60_000 ms counts as on target. Under 600_000 ms (ten minutes) the minutes
                // are truncated, e.g. 150_000 ms gives "2 minutes late". Anything longer is
                // flagged as too loose.
                val which = if (lateness < 60_000) "within a minute of its target"
                else if (lateness < 600_000) "${lateness / 60_000} minutes late"
                else "${lateness / 60_000} minutes late, which is too loose to build on"
                val reach = if (last.reachable) "on ${last.transport}, " +
                    "and an outbound request completed" else
                    "on ${last.transport}, but the request did not complete"
                // A null reachNote adds nothing. Otherwise the leading space joins it to the
                // sentence before.
                val note = last.reachNote?.let { " $it" } ?: ""
                // Reachability is checked first, so a failed request gets the network explanation
                // whatever the lateness was.
                val medium = when {
                    !last.reachable ->
                        "That is about the address, not necessarily about the network: " +
                            "if Android reports this network as validated, a request that " +
                            "fails means the host is blocked from this car, not that the " +
                            "car is offline."
                    lateness < 60_000 ->
                        "So the alarm mechanism works on this hardware. What it does NOT " +
                            "yet show is a wake from sleep: if the car was on and this app " +
                            "was open when it fired, the decisive case is still untested. " +
                            "Run it again parked."
                    else -> "One result is not a pattern -- run it again at a longer delay."
                }
                "The unit woke on a scheduled alarm $which, $reach.$note $medium"
            }
        }
    }
}
