/*
 * Wraps one captured value as a no-argument function whose result comes from one of nine helpers
 * chosen by classId, each casting self to the type it needs.
 */
package dev.landarex.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableFloatState
import dev.landarex.core.cluster.DriveLook
import dev.landarex.hearing.HearingFiles
import dev.landarex.update.DownloadState

class VehicleHeroLambda7(
  // Selects which lambda body invoke() runs.
  val `$classId`: Int,
  val self: Any?
) : Function0<Any?> {
  override fun invoke(): Any? {
    // Ids 0 through 7 map one-to-one to helpers; any other id treats self as a String for
    // driverMemoryText.
    return when (`$classId`) {
      0 -> vehicleHeroGauges(self as Hints)
      1 -> chargingCurveSeries(self as CurveSeries)
      2 -> chargingDayCard(self as Function1<Any?, Unit>)
      3 -> homeHeroProgress(self as MutableFloatState)
      4 -> vehicleHeroHuman(self as ManagedActivityResultLauncher<*, *>)
      5 -> vehicleHeroOffer(self as DownloadState.Running)
      6 -> armenianHearing(self as HearingFiles)
      7 -> clusterDriveLook(self as DriveLook)
      else -> driverMemoryText(self as String)
    }
  }
}
