/*
 * Shows a single line of body text naming where a trip's record came from, using the wording that
 * TripsText gives for the trip's source.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import dev.landarex.core.present.TripsText
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.text.said

internal class TripDetailSourceLabel(
    private val trip: TripRecord,
) {
    /**
     * Needs a ColumnScope receiver, so it only runs inside a Column.
     */
    @Composable
    fun ColumnScope.SectionCard() {
        Text(said(TripsText.tripSourceLabel(trip.source)), style = MaterialTheme.typography.bodyMedium)
    }
}
