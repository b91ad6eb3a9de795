package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import dev.landarex.ui.Destination
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.ReasonStated
import dev.landarex.ui.theme.CarDimens
import dev.landarex.ui.theme.Space

/** The home-dashboard body: brand header → update card → a latest-status
 *  card → the last-drive insight card → period statistics → the recent-trips card. */
@Composable
fun ColumnScope.HomeScreenContent(
    nav: Navigator,
    trips: TripsViewModel,
    ui: State<UiState>,
    d: CarDimens,
    vm: MainViewModel,
    battery: State<BatteryReading?>,
    robustness: State<Robustness?>,
    trip: State<TripsUi>,
    details: MutableState<SessionDetails?>,
    confirmReset: MutableState<Counter?>,
) {
    // Calls emit top to bottom in this ColumnScope, so reordering them reorders the dashboard.
    HomeHeader()
    UpdateHomeCard({ nav.push(Destination.Updates) })

    /* Latest status, wrapped by ReasonStated while there is no car data. */
    ReasonStated(!ui.value.carData) {
        OnHomeLatestStatus(d, nav, vm, ui, battery, robustness, trip, details, confirmReset)
    }

    Spacer(Modifier.height(Space.section))
    // Reading trip.value here makes this body recompose whenever the trips state changes. The
    // share preparation runs only when the card invokes the callback.
    InsightCard(trip.value, nav) { trips.prepareInsightShare() }
    Spacer(Modifier.height(Space.wide))
    // Statistics takes its currency from the trip state, so a currency change redraws it too.
    Statistics(trips, trip.value.currency)
    Spacer(Modifier.height(Space.wide))
    RecentTrips(trip.value, nav)
}
