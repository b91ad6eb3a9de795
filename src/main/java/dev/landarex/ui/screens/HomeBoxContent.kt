package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.ui.ConnectionUi
import dev.landarex.ui.Destination
import dev.landarex.ui.HistoryUi
import dev.landarex.ui.HomeUi
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.SetupUi
import dev.landarex.ui.theme.CarDimens

// Content of the home screen's BoxWithConstraints.
@Composable
private fun HomeBoxContent(dimens: CarDimens,
    navigator: Navigator,
    main: MainViewModel,
    uiState: State<HomeUi>,
    setupState: State<SetupUi>,
    connectionState: State<ConnectionUi>,
    historyState: State<HistoryUi>,
    detailsState: MutableState<Int>,
    confirmResetState: MutableState<Int?>) {
  // Hero and trip counter cards on top, live trip strip and vehicle tiles below.
  BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
      val gutter = dimens.gutter
      // Four equal columns separated by three gutters; the hero spans three of them,
      // the trip counter cards share the fourth.
      val cardWidth = ((maxWidth - gutter * 3) / 4).coerceAtLeast(0.dp)
      // Three cards plus the two gutters between them, so hero + gutter + card fills maxWidth: at
      // 1000dp with a 16dp gutter, cards are 238dp and the hero 746dp. Below three gutters of
      // width, cardWidth clamps to 0dp.
      val heroWidth = gutter * 2 + cardWidth * 3
      val ui by uiState
      val setup by setupState
      val connection by connectionState
      val history by historyState
      Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
          // IntrinsicSize.Max makes the row as tall as its tallest child, so fillMaxHeight gives
          // the hero and the counter column equal height.
          Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max), horizontalArrangement = Arrangement.spacedBy(gutter), verticalAlignment = Alignment.Top) {
            Hero(main = main, ui = ui, setup = setup, connection = connection, health = healthOf(ui, history), navigator = navigator, modifier = Modifier.width(heroWidth).fillMaxHeight())
            Column(modifier = Modifier.width(cardWidth).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(gutter), horizontalAlignment = Alignment.Start) {
                // Index 0 marks the first counter in detailsState and confirmResetState; the
                // second card uses 1.
                TripCounterCard(title = stringResource(R.string.s_home_trip_1), counter = history.counterA, resetAt = history.counterAResetAt, onDetails = remember {
                  { detailsState.value = 0 }
                }, onResetRequest = remember {
                  { confirmResetState.value = 0 }
                }, modifier = Modifier.weight(1f, fill=true).fillMaxWidth())
                // Compact only while both counters have a resetAt of 0L.
                TripCounterCard(title = stringResource(R.string.s_home_trip_2), counter = history.counterB, resetAt = history.counterBResetAt, onDetails = remember {
                  { detailsState.value = 1 }
                }, onResetRequest = remember {
                  { confirmResetState.value = 1 }
                }, modifier = Modifier.weight(1f, fill=true).fillMaxWidth(), compact = history.counterAResetAt == 0L && history.counterBResetAt == 0L)
            }
        }
          // The live trip strip is shown only while a trip is in progress.
          if (ui.live.inProgress) {
            // Inside the condition so no extra gap appears when the strip is hidden.
            Spacer(Modifier.height(gutter))
            LiveTripStrip(ui = ui, baseline = history.consumptionBaseline.valueOrNull(), gutter = gutter)
          }
          Spacer(Modifier.height(gutter))
          // Keyed on navigator so the callback is rebuilt when a different navigator is passed.
          VehicleTiles(ui = ui, weekKm = history.weekKm, gutter = gutter, onSelect = remember(navigator) {
          { navigator.select(Destination.Vehicle) }
      })
    }
  }
}
