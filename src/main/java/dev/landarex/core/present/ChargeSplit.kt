package dev.landarex.core.present

import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession

/**
 * How much of the charged energy was AC vs DC, with sessions of unknown type kept apart.
 */
data class ChargeSplit(
  val acKwh: Double,
  val dcKwh: Double,
  val unknownKwh: Double,
  val acSessions: Int,
  val dcSessions: Int,
  val unknownSessions: Int,
) {
  /**
   * Unknown energy is in the total, so the AC, DC and unknown fractions add up to 1.
   */
  val totalKwh: Double get() = acKwh + dcKwh + unknownKwh

  /** The fraction (0..1) of all charged energy that was [type]; null when nothing was charged. */
  fun fractionOf(type: ChargeType?): Double? {
    // Zero total returns null rather than dividing by zero.
    val total = totalKwh.takeIf { it > 0.0 } ?: return null
    val part = when (type) {
      ChargeType.AC -> acKwh
      ChargeType.DC -> dcKwh
      null -> unknownKwh
    }
    // Example: 30 kWh AC, 10 DC, 0 unknown gives an AC fraction of 0.75.
    return part / total
  }

  companion object {
    val NOTHING = ChargeSplit(0.0, 0.0, 0.0, 0, 0, 0)

    /**
     * An empty list gives all zeros, the same values as NOTHING.
     */
    fun of(sessions: List<ChargingSession>): ChargeSplit {
      var ac = 0.0
      var dc = 0.0
      var unknown = 0.0
      var acCount = 0
      var dcCount = 0
      var unknownCount = 0
      for (session in sessions) {
        // Missing, non-finite or non-positive energy still counts the session, with 0 kWh.
        val kwh = session.energyKwh?.takeIf { it.isFinite() && it > 0.0 } ?: 0.0
        when (session.type) {
          ChargeType.AC -> { ac += kwh; acCount += 1 }
          ChargeType.DC -> { dc += kwh; dcCount += 1 }
          null -> { unknown += kwh; unknownCount += 1 }
        }
      }
      return ChargeSplit(ac, dc, unknown, acCount, dcCount, unknownCount)
    }
  }
}
