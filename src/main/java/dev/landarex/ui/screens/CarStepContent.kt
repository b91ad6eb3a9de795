/*
 * Lays out the car setup step without holding any state of its own: every value and callback comes
 * from the caller and is passed unchanged to three panels. The car panel and the tariffs panel sit
 * side by side, and the trip cost panel spans the full width beneath them. The same invalid text
 * goes to all three panels. perKwh feeds both the tariffs panel and the trip panel, so a change to
 * either parameter affects more than one block.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import dev.landarex.core.cars.CarEntry
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.Space

/** Шаг настройки авто: два блока в ряд — «Авто» (выбор + ёмкость) и «Тарифы» (валюта + ставки),
 *  под ними — блок стоимости поездки. */
@Composable
internal fun CarStepContent(
    main: MainViewModel, chosen: CarEntry?, capacity: String, onCapacity: (String) -> Unit,
    kwh: String, capacityInvalid: Boolean, invalid: String, car: State<CarEntry?>,
    picking: MutableState<Boolean>, sayer: Sayer, trips: TripsViewModel,
    currency: String, onCurrency: (String) -> Unit, sign: String,
    ac: String, onAc: (String) -> Unit, perKwh: String, dc: String, onDc: (String) -> Unit,
    tripMode: Int, onTripMode: (Int) -> Unit, custom: String, onCustom: (String) -> Unit
) {
    // Высота ряда — по самому высокому блоку, оба блока растягиваются на неё.
    Row(Modifier.height(IntrinsicSize.Max), horizontalArrangement = Arrangement.spacedBy(Space.gutter),
        verticalAlignment = Alignment.Top) {
        // weight(1f) on both panels splits the width evenly. fillMaxHeight stretches each panel to
        // the intrinsic max height set on the Row, so both blocks end at the same line even when
        // one has less content.
        Panel(Modifier.weight(1f).fillMaxHeight()) {
            CarStepPanel(
                main, chosen, capacity, onCapacity, kwh, capacityInvalid, invalid,
                car, picking, sayer, trips
            )
        }
        Panel(Modifier.weight(1f).fillMaxHeight()) {
            OnboardingCarStepTariffsPanel(
                currency, onCurrency, sign, invalid, ac, onAc, perKwh, dc, onDc
            )
        }
    }
    // Uses the same gutter as the Row spacing, so the vertical gap matches the horizontal one.
    Spacer(Modifier.height(Space.gutter))
    Panel(Modifier.fillMaxWidth()) {
        OnboardingCarStepTripPanel(tripMode, onTripMode, custom, onCustom, perKwh, invalid)
    }
}
