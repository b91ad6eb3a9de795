package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.Shown
import dev.landarex.core.present.Units
import dev.landarex.core.present.UnknownKind
import dev.landarex.core.text.say
import dev.landarex.core.text.Wording
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.StatTile
import dev.landarex.ui.theme.CarDimens

// Consumption and charge level; a missing consumption is shown as unknown.
internal fun fingerprint(
    dimens: CarDimens,
    trip: TripRecord,
): @Composable () -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        verticalAlignment = Alignment.Top,
    ) {
        // A null consumption is shown as unknown for this car rather than as a zero reading.
        val consumption = Units.consumption(trip.kwhPer100)
        // Both tiles take weight 1f, so they share the row equally.
        StatTile(
            label = stringResource(R.string.s_detail_consumption),
            value = if (consumption != null) {
                Shown.Reading(consumption, 0L)
            } else {
                Shown.Unknown(
                    say(Wording.TRIP_CONSUMPTION_UNKNOWN),
                    UnknownKind.NOT_ON_THIS_CAR,
                )
            },
            modifier = Modifier.weight(1f),
        )
        // socSpan builds the charge level straight from the trip, with no unknown branch here.
        StatTile(
            label = stringResource(R.string.s_detail_charge_level),
            value = socSpan(trip),
            modifier = Modifier.weight(1f),
        )
    }
}
