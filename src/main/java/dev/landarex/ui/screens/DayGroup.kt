package dev.landarex.ui.screens

import dev.landarex.core.charging.ChargingSession
import java.time.LocalDate

/**
 * LocalDate has no time or zone; sessions are not checked against it here.
 */
private data class DayGroup(val day: LocalDate, val sessions: List<ChargingSession>)
