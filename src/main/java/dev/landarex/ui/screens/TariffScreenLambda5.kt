/*
 * A no-argument click callback that holds two captured values. When invoked, it casts them back to
 * their real types and hands them to one of twenty-one handlers picked by classId. In most
 * branches the first value acts on the second: a selection callback, view model, navigator, prefs
 * object or launcher in the first slot, and the item picked or a state holder in the second. The
 * slots carry no type of their own, so the classId given at construction must match the pair that
 * is stored.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.landarex.core.ai.ProfileField
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.PowerReadout
import dev.landarex.core.cluster.ScaleKind
import dev.landarex.core.cluster.ThemeInfo
import dev.landarex.core.energy.PackModel
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.platform.SelfStartReminderPrefs
import dev.landarex.ui.ActivationViewModel
import dev.landarex.ui.AssistantViewModel
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.HistoryEntry
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel

internal class TariffScreenLambda5(
  private val first: Any?,
  private val classId: Int,
  private val second: Any?,
): () -> Unit {
  /**
   * Casts such as MutableState<Boolean> or (ThemeInfo) -> Unit check only the raw class at
   * runtime, not the type arguments.
   */
  @Suppress("UNCHECKED_CAST")
  override fun invoke() {
    when(this.classId) {
      0 -> tariffPricingRuleClick(this.first as
          (TripPricingRule) -> Unit,this.second as TripPricingRule)
      1 -> ActivationScreenVinTyped3.onClick(this.first as
          ActivationViewModel,this.second as ActivationViewModel.Ui)
      2 -> BackgroundSelfStartSelfStartReminderDialog4.onClick(this.first
          as SelfStartReminderPrefs,this.second as MutableState<Boolean>)
      3 -> CarSetupAndDataScreensDataScreen14.onClick(this.first as
          TripsViewModel,this.second as Context)
      4 -> ClusterDashboardRowsReadoutPicker2.onClick(this.first as (PowerReadout)
          -> Unit,this.second as PowerReadout)
      5 -> ClusterTemplatePickerTemplatePicker21.onClick(this.first as
          (ThemeInfo) -> Unit,this.second as ThemeInfo)
      6 -> DetailScreensLocationPrompt3.onClick(this.first as
          ManagedActivityResultLauncher<String, Boolean>,this.second as
          MutableState<Boolean>)
      7 -> DriverMemoryScreensMemoryDialog2.onClick(this.first as
          ProfileField,this.second as MutableState<String>)
      8 -> EngineSoundCardEngineSoundCard2.onClick(this.first as
          FeaturesViewModel,this.second as String)
      9 -> HomeScreenRecentTrips12.onClick(this.first as
          Navigator,this.second as HistoryEntry.Drive)
      10 -> PackCapacityScreenPackCapacityScreen12.onClick(this.first as
          TripsViewModel,this.second as MutableState<PackModel>)
      // Both classId 10 and 11 go to the same handler object; 11 supplies a read-only State of
      // PackDerivation instead of a MutableState of PackModel.
      11 -> PackCapacityScreenPackCapacityScreen12.onStateClick(this.first as
          TripsViewModel,this.second as
          State<PackDerivation>)
      12 -> PackCapacityScreenPackCapacityScreen13.onClick(this.first as
          TripsViewModel,this.second as PackModel)
      13 -> SettingsScreenCategoryPane11.onClick(this.first as
          (SettingsCategory) -> Unit,this.second as SettingsCategory)
      14 -> VehicleHeroTokenRow1.onClick(this.first as
          (VehicleCard) -> Unit,this.second as VehicleCard)
      15 -> assistantSettingsClick(this.first as
          AssistantViewModel,this.second as MutableState<Boolean>)
      16 -> scaleKindClick(this.first as
          ScaleKind,this.second as MutableState<DashboardSettings>)
      // The nullable cast lets a null second value pass through to the picker.
      17 -> colourEditorPick(this.first as (String?)
          -> Unit,this.second as String?)
      18 -> displayScreenClick(this.first as
          FeaturesViewModel,this.second as MutableState<VehicleBoard>)
      // Every classId not matched above, 20 or any other value, ends in onboardingCarClick.
      19 -> onboardingStepClick(this.first as
          (OnboardingStep) -> Unit,this.second as OnboardingStep)
      else -> onboardingCarClick(this.first as
          (CarEntry) -> Unit,this.second as CarEntry)
    }
  }
}
