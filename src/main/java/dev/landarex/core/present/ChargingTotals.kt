package dev.landarex.core.present

import dev.landarex.core.charging.ChargingSession

/**
 * Totals for a set of charging sessions: an AC/DC split by energy, plus total cost where known.
 *
 * The cost only sums sessions with a finite cost, and is null when no session has one.
 */
data class ChargingTotals(val split: ChargeSplit, val cost: Double?, val sessionCount: Int) {
  companion object {
    val NOTHING = ChargingTotals(ChargeSplit.NOTHING, cost = null, sessionCount = 0)

    fun of(sessions: List<ChargingSession>): ChargingTotals {
      // NaN and infinite costs are dropped so one bad value can't make the sum non-finite.
      val costs = sessions.mapNotNull { it.cost }.filter { it.isFinite() }
      return ChargingTotals(
        split = ChargeSplit.of(sessions),
        cost = costs.takeIf { it.isNotEmpty() }?.sum(),
        sessionCount = sessions.size,
      )
    }
  }
}
