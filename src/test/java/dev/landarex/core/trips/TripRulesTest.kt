/*
 * Checks how trip rules turn live samples into records. TripSegmenter opens a trip on a sample
 * with power state 2 and closes it on power state 0. After a restart, TripReconciler decides
 * whether a saved open trip resumes or is closed at the last live snapshot.
 * ImportedEnergyPlausibility screens energy taken from the car's history. Distance and energy are
 * differences of the odometer and the lifetime energy counter.
 */
package dev.landarex.core.trips

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TripRulesTest {
    private val fence = OdometerFence(processId = 7, epoch = 1)

    private fun sample(at: Long, power: Int, km: Double, kwh: Double, soc: Double) = TripSample(
        atMillis = at, powerState = power, odometerKm = km, odometerFence = fence,
        lifetimeEnergyKwh = kwh, socPercent = soc,
    )

    @Test
    fun aDriveClosesIntoATripMeasuredByOdometerAndLifetimeCounter() {
        val segmenter = TripSegmenter()
        assertTrue(segmenter.onSample(sample(0, 2, 1000.0, 500.0, 80.0)) is TripEvent.Opened)
        assertTrue(segmenter.onSample(sample(600_000, 2, 1010.0, 502.0, 78.0)) is TripEvent.None)
        val closed = segmenter.onSample(sample(1_200_000, 0, 1020.0, 504.0, 76.0)) as TripEvent.Closed

        assertEquals(20.0, closed.trip.distanceKm!!, 1e-9)
        assertEquals(4.0, closed.trip.energyKwh!!, 1e-9)
        assertEquals(TripEnergySource.LIFETIME_COUNTER, closed.trip.energySource)
        assertEquals(20.0, closed.trip.kwhPer100!!, 1e-9)
        // 20 km in 1 200 000 ms, which is 20 minutes, gives 60 km/h, and 4 kWh over 20 km gives 20
        // kWh/100 km.
        assertEquals(60.0, closed.trip.avgSpeedKmh!!, 1e-9)
        assertNull(segmenter.openTrip)
    }

    @Test
    fun anOpenTripResumesWithinFiveMinutesOfTheSnapshotAndIsClosedAfter() {
        val trip = OpenTrip(startMillis = 0, socStartPercent = 80.0, odometerStartKm = 1000.0,
            odometerStartFence = fence, lifetimeEnergyStartKwh = 500.0)
        val record = LiveStateRecord(atMillis = 3_600_000, socPercent = 70.0, odometerKm = 1050.0,
            odometerFence = fence, lifetimeEnergyKwh = 508.0)

        // 240000 ms after the snapshot is four minutes, inside the five-minute window.
        val resumed = TripReconciler.reconcile(trip, record, nowMillis = 3_600_000 + 240_000)
        // A resumed trip is marked as not fully covered but keeps its original odometer start.
        assertFalse((resumed as Reconciliation.Resume).resumed.coverageComplete)
        assertEquals(1000.0, resumed.resumed.odometerStartKm!!, 1e-9)
        // The resumed trip closes with the charge it started at.
        val segmenter = TripSegmenter()
        segmenter.resume(resumed.resumed)
        segmenter.onSample(sample(3_900_000, 2, 1060.0, 510.0, 68.0))
        val ended = segmenter.onSample(sample(4_500_000, 0, 1070.0, 512.0, 66.0)) as TripEvent.Closed
        assertEquals(80.0, ended.trip.socStartPercent!!, 1e-9)

        // Six minutes is past the window, so the trip ends at the snapshot with 1050 − 1000 = 50
        // km and 508 − 500 = 8 kWh.
        val closed = TripReconciler.reconcile(trip, record, nowMillis = 3_600_000 + 360_000)
        val closedTrip = (closed as Reconciliation.Closed).trip
        assertEquals(3_600_000L, closedTrip.endMillis)
        assertEquals(50.0, closedTrip.distanceKm!!, 1e-9)
        assertEquals(8.0, closedTrip.energyKwh!!, 1e-9)
    }

    @Test
    fun aCarHistoryEnergyIsOnlyBelievedWhenPlausible() {
        assertTrue(ImportedEnergyPlausibility.isPlausible(12.0, 80.0))
        // 200 kWh over 100 km is 200 kWh/100 km, past the 150 ceiling.
        assertFalse(ImportedEnergyPlausibility.isPlausible(200.0, 100.0))
        // 501 kWh over 2 km is 25050 kWh/100 km, far past the ceiling.
        assertFalse(ImportedEnergyPlausibility.isPlausible(501.0, 2.0))
    }
}
