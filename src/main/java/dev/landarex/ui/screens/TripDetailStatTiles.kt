/*
 * Shows a trip's outside temperature at its start and end, plus its battery temperature, as three
 * equal-width tiles in one row. Each tile shows either a reading taken from the TripRecord or an
 * unknown placeholder with a reason, and the spacing comes from the CarDimens passed in.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.Shown
import dev.landarex.core.present.Units
import dev.landarex.core.present.UnknownKind
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.StatTile
import dev.landarex.ui.theme.CarDimens

internal class TripDetailStatTiles(
    private val dimens: CarDimens,
    private val trip: TripRecord,
) {
    @Composable
    fun ColumnScope.SectionCard() {
        // Top alignment keeps the tile tops level even when an unknown tile's explanation wraps to
        // more lines than a reading.
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
            verticalAlignment = Alignment.Top) {
            // When Units.celsius returns null for the stored value, the tile falls back to a
            // not-recorded placeholder instead of a reading. Every tile uses weight 1f, so each
            // one takes a third of the row's width after the gaps.
            StatTile(stringResource(R.string.s_detail_outside_start),
                Units.celsius(trip.outsideTempStartC)?.let { Shown.Reading(it, 0L) }
                    ?: Shown.Unknown(say(Wording.NOT_RECORDED), UnknownKind.NOT_ON_THIS_CAR),
                modifier = Modifier.weight(1f))
            StatTile(stringResource(R.string.s_detail_outside_end),
                Units.celsius(trip.outsideTempEndC)?.let { Shown.Reading(it, 0L) }
                    ?: Shown.Unknown(say(Wording.NOT_RECORDED), UnknownKind.NOT_ON_THIS_CAR),
                modifier = Modifier.weight(1f))
            // Battery temperature is never recorded for a trip, so this tile always shows as unknown.
            StatTile(stringResource(R.string.s_detail_battery_temp),
                Shown.Unknown(say(Wording.TRIP_BATTERY_TEMPERATURE_UNKNOWN), UnknownKind.NOT_ON_THIS_CAR),
                modifier = Modifier.weight(1f))
        }
    }
}
