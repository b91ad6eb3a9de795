package dev.landarex.trips

import dev.landarex.AppGraph
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryStoreTest {

    private val store = AppGraph.app.tripsRef.get().store

    @Test
    fun aStoredTripReadsBackAndDeletingACarTripLeavesATombstone() {
        val trip = TripRecord(
            startMillis = 1_000_000L,
            endMillis = 2_800_000L,
            distanceKm = 30.0,
            energyKwh = 4.5,
            source = TripSource.CAR_HISTORY,
            carRecordId = 77L,
        )
        val id = store.insertTrip(trip)

        assertEquals(trip.copy(id = id), store.trip(id))

        store.deleteTrip(id, nowMillis = 3_000_000L)
        assertNull(store.trip(id))
        assertTrue(77L in store.tombstonedCarRecordIds())
    }
}
