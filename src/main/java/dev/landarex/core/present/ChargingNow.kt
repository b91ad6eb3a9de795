package dev.landarex.core.present

import dev.landarex.core.charging.ChargingPower
import dev.landarex.core.poll.ChargeStatus
import dev.landarex.core.poll.Derivations
import dev.landarex.core.poll.VehicleSnapshot

/**
 * Whether the car is drawing power into its battery.
 */
object ChargingNow {
  private const val WATTS_PER_KW = 1_000.0

  /**
   * Derives [dev.landarex.core.poll.ChargeStatus] from the raw signals and reads the measured
   * into-pack power.
   */
  fun of(snapshot: VehicleSnapshot?): Boolean {
    // No snapshot counts as not charging.
    if (snapshot == null) return false

    val charge = Derivations.INSTANCE.chargeStatus(snapshot.gunState, snapshot.bmsChargingState)
    // Traction power comes in watts and is converted to kW first, so 7400 W becomes 7.4 kW.
    return of(charge, ChargingPower.intoPackKw(snapshot.values["batteryPowerKw"], snapshot.tractionPowerWatts?.div(WATTS_PER_KW)))
  }

  /**
   * Classifies a charge status plus the measured into-pack power (kW) as charging or not.
   */
  fun of(charge: ChargeStatus, batteryKw: Double?): Boolean =
    when (charge) {
      ChargeStatus.CHARGING -> true

      // Plugged in but not charging by status, so the measured power flow settles it. Bounded
      // so a trickle under 0.5 kW or an implausibly large reading can't read as charging.
      ChargeStatus.PLUGGED_IN_NOT_CHARGING ->
        batteryKw != null &&
          batteryKw.isFinite() &&
          batteryKw >= 0.5 &&
          batteryKw <= 1000.0

      // An unknown status reads as not charging, even if power is flowing.
      ChargeStatus.NOT_PLUGGED_IN, ChargeStatus.UNKNOWN -> false
    }
}
