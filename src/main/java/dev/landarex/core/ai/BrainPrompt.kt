package dev.landarex.core.ai

import java.time.LocalDateTime

/** The clock context a brain turn carries ([BrainRequest.clock]). */
object BrainPrompt {
    /** «понедельник, 12 мая 2025, 14:05», from the [ClockTool]'s own wording. */
    fun clockText(now: LocalDateTime): String =
        listOf(ClockWhat.WEEKDAY, ClockWhat.DATE, ClockWhat.TIME)
            .joinToString(", ") { ClockTool.run(it, now).text }
}
