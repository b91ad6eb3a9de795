package dev.landarex.core.ai

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The clock tool: today's date, the time or the weekday, read from the device's own clock and
 * said in Russian. Local, so it answers with or without the car and the network.
 */
object ClockTool {
    private val RUSSIAN = Locale("ru")

    /** «12 мая 2025» — the month in the genitive, as a date is said. */
    private val DATE = DateTimeFormatter.ofPattern("d MMMM yyyy", RUSSIAN)

    /** «14:05». */
    private val TIME = DateTimeFormatter.ofPattern("HH:mm", RUSSIAN)

    /** «понедельник». */
    private val WEEKDAY = DateTimeFormatter.ofPattern("EEEE", RUSSIAN)

    fun run(what: ClockWhat, now: LocalDateTime): ToolResult = ToolResult.ok(
        when (what) {
            ClockWhat.DATE -> DATE.format(now)
            ClockWhat.TIME -> TIME.format(now)
            ClockWhat.WEEKDAY -> WEEKDAY.format(now)
        },
    )
}
