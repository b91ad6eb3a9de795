package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.landarex.core.trips.RoutePoint
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.theme.Space

/**
 * Floor for the route card, so the weighted share can't shrink it to nothing when the figures and
 * grid take most of the column.
 */
private val ROUTE_MIN = 100.dp

/**
 * Detail pane for the selected trip: the header with its menu, then either the
 * trip figures, route and detail grid (trip) or the stop figures, battery while
 * parked, the day's timeline, the detail grid and, once loaded, the route
 * (parked). The route card gets the weighted middle with a minimum height.
 */
@Composable
fun TripDetailPane(
    trip: TripRecord,
    route: List<RoutePoint>,
    routeLoading: Boolean,
    routeDistKm: Double?,
    isLive: Boolean,
    currency: String,
    topSpeedKmh: Double?,
    dayRecords: List<TripRecord>,
    canStart: Boolean,
    busy: Boolean,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    onOpenMenu: () -> Unit,
    onDismissMenu: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val stop = isStop(trip)
    Column(modifier, horizontalAlignment = Alignment.Start) {
        DetailHeader(trip, stop, canStart, busy, onOpenMenu, onDismissMenu, onDelete, onClose)

        Spacer(Modifier.height(Space.gap))

        if (stop) {
            StopFigures(trip, Modifier.fillMaxWidth())
            // Battery while parked, shown only when SOC is known at both ends.
            if (trip.socStartPercent != null && trip.socEndPercent != null) {
                Spacer(Modifier.height(Space.gap))
                // The null check just above is what keeps these assertions from throwing.
                BatteryWhileParked(trip.socStartPercent!!, trip.socEndPercent!!, Modifier.fillMaxWidth())
            }
            // The day's timeline around this stop.
            if (dayRecords.isNotEmpty()) {
                Spacer(Modifier.height(Space.gap))
                DayTimeline(dayRecords, trip, Modifier.fillMaxWidth())
            }
            Spacer(Modifier.height(Space.gap))
            DetailGrid(trip, routeDistKm, false, isLive, true, currency, Modifier.fillMaxWidth())
            // A stop only gets the route card once a route with at least two
            // points has loaded.
            if (!routeLoading && route.size >= 2) {
                Spacer(Modifier.height(Space.gap))
                // The condition above means the route has already loaded, so false is passed here
                // rather than routeLoading.
                RouteCard(route, routeLoading = false, modifier = Modifier.fillMaxWidth().weight(1f).heightIn(min = ROUTE_MIN))
            }
        } else {
            TripFigures(trip, topSpeedKmh, Modifier.fillMaxWidth())
            Spacer(Modifier.height(Space.gap))
            // Unlike a stop, a trip always shows the route card, passing the live loading flag so
            // it can show its own loading state with fewer than two points.
            RouteCard(route, routeLoading, modifier = Modifier.fillMaxWidth().weight(1f).heightIn(min = ROUTE_MIN))
            Spacer(Modifier.height(Space.gap))
            DetailGrid(trip, routeDistKm, routeLoading, isLive, false, currency, Modifier.fillMaxWidth())
        }
    }
}
