/*
 * A restart callback of shape (Composer?, Int) -> Unit that holds four untyped arguments and the
 * caller's changed flags. When invoked, it casts the arguments back to their real types and hands
 * them, with the composer and flags it receives, to one of twelve restart functions picked by
 * classId. The primary constructor fixes what each slot holds for each classId. The two secondary
 * constructors store their arguments in a different slot order, so the casts in invoke must read
 * the slots back in that same order. A classId that does not match the stored values fails only at
 * the cast, with a ClassCastException.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.core.ai.ProfileField
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PaletteRole
import dev.landarex.core.derived.Gated
import dev.landarex.core.present.ChargingTotals
import dev.landarex.core.present.Period
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.licence.LicenceStatus
import dev.landarex.ui.ActivationViewModel
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.DriverMemoryViewModel
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import java.time.ZoneId

/**
 * The changed value is fixed when the object is built, while flags come from each invoke call;
 * both are passed on to the chosen function.
 */
internal class TariffScreenLambda2(
  private val first: Any?,
  private val second: Any?,
  private val third: Any?,
  private val fourth: Any?,
  private val changed: Int,
  private val classId: Int,
): (Composer?, Int) -> Unit {

  // Charging row: the label goes into the second slot, the list into the third.
  constructor(period: Period, list: List<*>, totals: ChargingTotals, label: String, changed: Int) :
      this(period, label, list, totals, changed, 4)

  // Colour choice: the list goes into the first slot, the label into the second.
  constructor(label: String, list: List<*>, selected: String, onSelect: Function1<*, *>, changed: Int) :
      this(list, label, selected, onSelect, changed, 7)

  /**
   * Casts to generic types such as () -> Unit or List<String> check only the raw class at runtime,
   * so parameter and element types are not verified here.
   */
  @Suppress("UNCHECKED_CAST")
  override fun invoke(composer: Composer?, flags: Int) {
    when(this.classId) {
      0 -> tariffPeriodRestart(this.first as TariffPeriod,this.second
          as String,this.third as ZoneId,this.fourth as () -> Unit,this.changed,composer,flags)
      1 -> batteryHealthRestart(this.first as HealthShown,
          this.second as Gated,this.third as Modifier,this.fourth as
          () -> Unit,this.changed,composer,flags)
      2 -> activationContentRestart(this.first as
          ColumnScope,this.second as ActivationViewModel.Ui,this.third as LicenceStatus,
          this.fourth as ActivationViewModel,this.changed,composer,flags)
      3 -> batteryUiRestart(this.first as BatteryUi,this.second
          as Double,this.third as TripsViewModel,this.fourth as Modifier,
          this.changed,composer,flags)
      // Reads the slots in the charging-row constructor's order: period from first, list from
      // third, totals from fourth and label from second.
      4 -> chargingPeriodRestart(this.first as Period,this.third
          as List<*>,this.fourth as ChargingTotals,
          this.second as String,this.changed,composer,flags)
      5 -> dashboardRowsRestart(this.first as FeaturesViewModel,
          this.second as DriveLook,this.third as DashboardSettings,
          this.fourth as DashboardScales,this.changed,composer,flags)
      6 -> colourRoleEditorRestart(this.first as
          FeaturesViewModel,this.second as Navigator,this.third as DriveLook,
          this.fourth as PaletteRole,this.changed,composer,flags)
      // Follows the colour-choice constructor, which stored the list in the first slot and the
      // label in the second, so the label is read from second here.
      7 -> colourChoiceRestart(this.second as
          String,this.first as List<String>,this.third as String,
          this.fourth as (String) -> Unit,this.changed,composer,flags)
      8 -> memoryFieldRestart(this.first as
          ProfileField,this.second as String,this.third as DriverMemoryViewModel,
          this.fourth as () -> Unit,this.changed,composer,flags)
      // The fourth slot holds content with the same (Composer?, Int) -> Unit shape that this class
      // implements.
      9 -> settingsRowRestart(this.first as
          ImageVector,this.second as String,this.third as String,this.fourth as (Composer?, Int) -> Unit,
          this.changed,composer,flags)
      // Any classId outside 0 to 10, negative values included, reaches the vehicle board branch
      // below.
      10 -> vehicleCardRestart(this.first as VehicleCard,this.second as
          VehicleBoard,this.third as Hints,this.fourth as Modifier,
          this.changed,composer,flags)
      else -> vehicleBoardRestart(this.first as
          VehicleBoard,this.second as Hints,this.third as Function2<*, *, *>,
          this.fourth as Map<*, *>,this.changed,composer,flags)
    }
  }
}
