package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.Units
import dev.landarex.core.present.UnknownKind
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.text.Wording
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.TripDetail
import dev.landarex.ui.components.StatTile
import dev.landarex.ui.theme.CarDimens

// The trip's headline figures: distance, duration, average and maximum speed.
internal fun glance(
    dimens: CarDimens,
    trip: TripRecord,
    detailState: State<TripDetail>,
): @Composable ColumnScope.() -> Unit {
    // The delegate reads detailState each time the lambda runs, so a change to detail recomposes
    // the maximum speed tile.
    val detail by detailState
    return {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
            verticalAlignment = Alignment.Top,
        ) {
            // Each of the four tiles takes weight 1f, so the row is split into equal quarters.
            StatTile(
                label = stringResource(R.string.s_detail_distance),
                value = TripsText.distance(trip),
                modifier = Modifier.weight(1f),
            )
            // a missing duration is said in words rather than shown as a dash
            val duration = trip.durationSeconds()
            StatTile(
                label = stringResource(R.string.s_detail_duration),
                value = if (duration != null) {
                    // Seconds are scaled to a Long with 1000 per second, so 90 seconds becomes
                    // 90000.
                    Shown.Reading(Say.Span(duration * 1000L), 0L)
                } else {
                    Shown.Unknown(say(Wording.TRIP_DURATION_UNKNOWN), UnknownKind.NOT_ON_THIS_CAR)
                },
                modifier = Modifier.weight(1f),
            )
            // A null here means no average speed, and the tile shows the unknown wording, not a
            // number.
            val averageSpeed = Units.kmh(trip.avgSpeedKmh)
            StatTile(
                label = stringResource(R.string.s_detail_average_speed),
                value = if (averageSpeed != null) {
                    Shown.Reading(averageSpeed, 0L)
                } else {
                    Shown.Unknown(say(Wording.TRIP_AVERAGE_SPEED_UNKNOWN), UnknownKind.NOT_ON_THIS_CAR)
                },
                modifier = Modifier.weight(1f),
            )
            // Maximum speed is worked out from detail, not trip, and also depends on whether
            // location permission was granted.
            StatTile(
                label = stringResource(R.string.s_detail_max_speed),
                value = TripsText.maximumSpeed(detail.maximumSpeedKmh, detail.hasLocationPermission),
                modifier = Modifier.weight(1f),
            )
        }
    }
}
