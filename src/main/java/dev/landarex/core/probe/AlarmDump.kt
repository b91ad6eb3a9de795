package dev.landarex.core.probe

/**
 * Reads `dumpsys alarm` output and reports whether the system is actually
 * holding our wake alarm.
 */
object AlarmDump {

    /**
     * Evidence is one trimmed dump line cut to this many characters, so a long entry cannot swamp
     * the report.
     */
    private const val MAX_EVIDENCE = 200

    /*
     * The alarm dump is broken into sections. We only look at the bit that
     * lists what is currently booked, so a sighting is about the present and
     * not about something from an hour ago.
     *
     * `wakeup alarm history` is a log of firings, so it has to stay outside
     * the region.
     */
    private val REGION_START = listOf(
        "pending alarm batches",
        "pending alarms",
        "pending alarm",
        "alarm store",
        "batch{",
    )

    private val REGION_END = listOf(
        "alarm stats",
        "top alarms",
        "package alarm stats",
        "wakeup alarm history",
        "alarm delivery stats",
        "recent problems",
        "broadcast ref count",
        "past-due non-wakeup alarms",
    )

    /** Words that make a line worth reading as an alarm rather than as a heading. */
    private val ENTRY_HINTS = listOf(
        "alarm{",
        "operation=",
        "tag=",
        "rtc_wakeup",
        "elapsed_wakeup",
        "pendingintent",
    )

    /**
     * Whether the text looks like an alarm dump at all, so "the system has
     * forgotten the alarm" can be told from "we could not see the alarm table".
     */
    private fun looksLikeAlarmDump(output: String): Boolean =
        output.contains("alarm", ignoreCase = true) && output.length > 40

    fun classify(
        scheduledAtMillis: Long?,
        nowMillis: Long,
        pendingIntentAlive: Boolean?,
        dumpOutput: String?,
        ourPackage: String,
        wakeAction: String,
        method: WakeMethod? = null,
    ): AlarmHold {
        // Output that fails the shape check is treated like no output at all. A short or unrelated
        // reply then ends in UNKNOWN, or in DROPPED when the PendingIntent is gone, and never in
        // HELD.
        val dump = dumpOutput?.takeIf(::looksLikeAlarmDump)
        // This is checked before the dump, so with nothing stored the answer is NONE_SCHEDULED
        // even if the table still lists our alarm.
        if (scheduledAtMillis == null) {
            return AlarmHold(
                AlarmHoldKind.NONE_SCHEDULED, null, null, pendingIntentAlive, method,
                evidence = "nothing was scheduled",
            )
        }

        // The offset is split into two non-negative parts, and at most one of them is non-zero.
        // For example, scheduled 10_000 and now 12_500 give due 0 and overdueBy 2_500.
        val dueInMillis = scheduledAtMillis - nowMillis
        val due = dueInMillis.coerceAtLeast(0L)
        val overdueBy = (-dueInMillis).coerceAtLeast(0L)

        val ours = if (dump != null) findOurAlarm(dump, ourPackage, wakeAction) else null
        return when {
            /*
             * Our alarm is in the table: the system still holds it, even if
             * it is already overdue.
             */
            ours != null -> AlarmHold(
                AlarmHoldKind.HELD, due, overdueBy.takeIf { it > 0 }, pendingIntentAlive, method,
                evidence = ours,
            )

            /*
             * We read the table and our alarm is not there. That is the
             * finding: the system forgot us, and nothing fired.
             *
             * The PendingIntent is reported purely as colour, never as the
             * basis for this verdict. The dump is the only thing that can
             * actually show the alarm is gone.
             */
            dump != null -> {
                val mightBeNearby = when (pendingIntentAlive) {
                    false -> "; our PendingIntent is gone too, which is what a force-stop does"
                    true -> "; our PendingIntent does still exist, which does not by itself keep an alarm booked"
                    null -> ""
                }
                // Unlike the HELD and UNKNOWN branches, a zero overdueBy is kept here rather than
                // nulled; describe() ignores it.
                AlarmHold(
                    AlarmHoldKind.DROPPED, due.takeIf { it > 0 }, overdueBy,
                    pendingIntentAlive, method,
                    evidence = "the platform's alarm table was read and lists no alarm of ours$mightBeNearby",
                )
            }

            /*
             * No table, but our own PendingIntent is gone, and an alarm cannot
             * outlive the intent it would have delivered.
             */
            pendingIntentAlive == false -> AlarmHold(
                AlarmHoldKind.DROPPED, due.takeIf { it > 0 }, overdueBy,
                pendingIntentAlive = false, method,
                evidence = "our own PendingIntent no longer exists. Android cancels an app's " +
                    "pending intents when the app is force-stopped, and an alarm cannot outlive " +
                    "the intent it would have delivered",
            )

            /*
             * We could not see the table at all, so we say so instead of
             * inventing a verdict.
             */
            else -> AlarmHold(
                AlarmHoldKind.UNKNOWN, due.takeIf { it > 0 }, overdueBy.takeIf { it > 0 },
                pendingIntentAlive, method,
                evidence = if (dumpOutput == null)
                    "the alarm table needs the DUMP permission, which an ordinary app does not have, " +
                        "and shell was not available this time"
                else "the alarm table came back in a shape this parser does not recognise",
            )
        }
    }

    /**
     * Find a line that books *our* alarm, and do it inside the region that
     * describes what is scheduled now.
     *
     * Two things have to be true:
     *
     * 1. It is in the pending region (see [pendingRegion]).
     * 2. It names our action, or our app on a line that is itself an entry.
     *
     * Only the action earns a line to itself. The package is only ever matched
     * on a line that is visibly an entry.
     */
    fun findOurAlarm(output: String, ourPackage: String, wakeAction: String): String? {
        val region = pendingRegion(output)
        val line = region.firstOrNull { raw ->
            val line = raw.trim()
            when {
                line.isEmpty() -> false
                // The action alone is enough to match. The package must also sit on a line with an
                // entry hint, so a heading that merely names it is skipped. Action and package
                // match case-sensitively; the hints do not.
                line.contains(wakeAction) -> true
                line.contains(ourPackage) -> ENTRY_HINTS.any { line.contains(it, ignoreCase = true) }
                else -> false
            }
        }
        // The first matching line wins, and it is returned trimmed and cut to MAX_EVIDENCE.
        return line?.trim()?.take(MAX_EVIDENCE)
    }

    /**
     * The portion of the dump that describes what is scheduled *now*.
     *
     * We keep back the alarm statistics, the history, and the recent-problems
     * sections: they can mention our action, and a line about something that
     * fired earlier would otherwise read as one that is still booked.
     */
    fun pendingRegion(output: String): List<String> {
        val lines = output.lines()
        // With no start marker the region begins at the first line, so the whole dump is searched
        // up to the first end marker.
        val from = lines.indexOfFirst { line -> REGION_START.any { line.contains(it, ignoreCase = true) } }
            .takeIf { it >= 0 } ?: 0
        val body = lines.subList(from, lines.size)
        // End markers are looked for only after the start, so a stats section printed above the
        // pending one cannot cut the region short.
        val to = body.indexOfFirst { line -> REGION_END.any { line.contains(it, ignoreCase = true) } }
        // With no end marker the region runs to the last line of the dump.
        return if (to >= 0) body.subList(0, to) else body
    }
}
