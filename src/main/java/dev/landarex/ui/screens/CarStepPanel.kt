/*
 * Renders the car-and-battery onboarding panel: a field with the chosen or suggested car that
 * opens a picker, a capacity field, and chips for cars offered with several pack sizes. Picking a
 * car only sets picking to true; capacity edits leave through onCapacity, and a chip also confirms
 * the size on trips first.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.text.Measure
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.Space

// Panel content of the onboarding step that picks the car and its battery capacity.
@Composable
internal fun ColumnScope.CarStepPanel(
  main: MainViewModel,
  chosen: CarEntry?,
  capacity: String,
  onCapacity: (String) -> Unit,
  kwh: String,
  capacityInvalid: Boolean,
  invalid: String,
  car: State<CarEntry?>,
  picking: MutableState<Boolean>,
  sayer: Sayer,
  trips: TripsViewModel
) {
  PanelTitle(stringResource(R.string.s_onboard_car_and_battery))
  Spacer(Modifier.height(Space.gap))

  // The picked car, else the suggested one.
  val suggestion = main.carSuggestion
  // The name falls back from the chosen car to car's current name (only while a suggestion exists)
  // to the not-chosen text; the suggested label shows only when nothing is chosen but a suggestion
  // exists.
  SelectField(
    label = stringResource(R.string.s_onboard_your_car),
    value = chosen?.name
      ?: suggestion?.let { car.value?.name }
      ?: stringResource(R.string.s_onboard_car_not_chosen),
    detail = if (chosen != null || suggestion == null) null else stringResource(R.string.s_onboard_car_suggested),
    isPlaceholder = chosen == null && suggestion == null,
    onClick = remember { { picking.value = true } },
  )

  Spacer(Modifier.height(Space.gap))
  // Every keystroke passes through numeric before reaching onCapacity.
  WizardField(
    label = stringResource(R.string.s_capacity_title),
    value = capacity,
    onValueChange = remember(onCapacity) { { typed: String -> onCapacity(numeric(typed)) } },
    suffix = kwh,
    invalid = capacityInvalid,
    invalidText = invalid,
  )

  // Chips for the pack sizes the chosen car comes with, shown only when there is more than one.
  val alternatives = car.value?.packSizesKwh.takeIf { chosen != null }.orEmpty()
  // Alternatives stay empty until a car is chosen; with zero or one pack size, e.g. [75], the
  // function returns here and draws no chips.
  if (alternatives.size <= 1) return
  // The weighted spacer takes the column's leftover height, pushing the chips to the bottom.
  Spacer(Modifier.weight(1f))
  Spacer(Modifier.height(Space.gap))
  Row(
    horizontalArrangement = Arrangement.spacedBy(Space.snug),
    verticalAlignment = Alignment.Top,
  ) {
    alternatives.forEach { pack ->
      val size = pack.toDouble()

      val value = capacityOf(size, sayer.locale)
      val label = sayer.withUnit(value, Measure.KWH)
      // Selection is a string match, so a chip lights only when capacity equals the
      // locale-formatted text from capacityOf; weight(1f) gives each chip equal width.
      ChoiceChip(
        text = label,
        selected = capacity == value,
        onClick = remember(trips, size, onCapacity, value) {
          {
            trips.confirmCapacity(size)
            onCapacity(value)
          }
        },
        modifier = Modifier.weight(1f),
      )
    }
  }
}
