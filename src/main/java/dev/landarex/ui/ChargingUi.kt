/*
 * Immutable state for the charging screen: sessions, their totals, currency and period, plus a
 * selected session with its curve.
 */
package dev.landarex.ui

import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.charging.CurvePoint
import dev.landarex.core.present.ChargingTotals
import dev.landarex.core.present.Period

/**
 * Every field has a default, so ChargingUi() gives an empty state with loaded false and nothing
 * selected.
 */
data class ChargingUi(
    val sessions: List<ChargingSession> = emptyList(),
    val totals: ChargingTotals = ChargingTotals.NOTHING,
    val currency: String = "AMD",
    val period: Period = Period.MONTH,
    val selected: ChargingSession? = null,
    val curve: List<CurvePoint> = emptyList(),
    val gunUnsupported: Boolean = false,
    val loaded: Boolean = false,
)
