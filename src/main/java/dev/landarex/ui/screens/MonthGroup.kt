package dev.landarex.ui.screens

import dev.landarex.core.charging.ChargingSession

import java.time.YearMonth

/** A month, its charging sessions and the days within it. */
private data class MonthGroup(
    val month: YearMonth,
    val sessions: List<ChargingSession>,
    val days: List<DayGroup>,
)
