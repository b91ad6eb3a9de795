/*
 * Covers HistoryStore's trip lifecycle, including the tombstone left when a trip from car history
 * is deleted. Also covers CurveBufferStore's commit of buffered charging-curve points, which must
 * survive a failed commit and be written by the next one.
 */
package dev.landarex.trips

import dev.landarex.AppGraph
import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.charging.CurvePoint
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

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
        // insertTrip returns the new id, so the stored row must equal the record with only its id
        // filled in.
        val id = store.insertTrip(trip)

        assertEquals(trip.copy(id = id), store.trip(id))

        // Deleting a CAR_HISTORY trip keeps its carRecordId, 77, among the tombstoned ids.
        store.deleteTrip(id, nowMillis = 3_000_000L)
        assertNull(store.trip(id))
        assertTrue(77L in store.tombstonedCarRecordIds())
    }

    @Test
    fun curvePointsWhoseStoreFailsStayBufferedForTheNextCommit() {
        val curves = CurveBufferStore(File(AppGraph.app.cacheDir, CurveBufferStore.DIRECTORY_NAME))
        val point = CurvePoint(atMillis = 1_000_000L, powerKw = 7.2, socPercent = 40.0, batteryTempC = 21.0, cellVoltageMaxV = 3.4)
        // The point is appended to the buffer chosen by its own timestamp.
        curves.currentBuffer(point.atMillis).append(point)
        val sessionId = store.insertSession(
            ChargingSession(startMillis = 1_000_000L, endMillis = 2_000_000L, detectionPath = ChargeDetectionPath.MANUAL),
        )

        // A store that throws, as on a database error, leaves the points buffered.
        runCatching { curves.commitOrder(curves.buffers()) { error("database error") } }
        // The second commit gets the same buffers() and must insert the point exactly once into
        // the session.
        curves.commitOrder(curves.buffers()) { store.insertCurvePoints(sessionId, it) }

        assertEquals(listOf(point), store.curvePoints(sessionId))
    }
}
