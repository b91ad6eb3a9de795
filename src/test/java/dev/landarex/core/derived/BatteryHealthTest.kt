/*
 * Checks the pack capacity implied by one charge's energy and its state-of-charge swing. Also
 * checks that the live session average counts only its most recent distance window.
 */
package dev.landarex.core.derived

import dev.landarex.core.trips.TripSample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BatteryHealthTest {

    @Test
    fun packCapacityIsImpliedFromOneChargesSwing() {
        // 30 kWh over a swing from 40 to 80 per cent gives 30 / 0.40 = 75 kWh, and a zero first
        // argument gives null.
        assertEquals(75.0, BatteryHealth.impliedCapacityKwh(30.0, 40.0, 80.0)!!, 1e-9)
        assertNull(BatteryHealth.impliedCapacityKwh(0.0, 40.0, 80.0))
    }

    @Test
    fun theLiveAverageCountsOnlyTheEnergyOfItsLastTenKilometres() {
        val live = LiveSessionConsumption()
        live.onSample(TripSample(atMillis = 0, odometerKm = 100.0, lifetimeEnergyKwh = 1000.0), 1)
        live.onSample(TripSample(atMillis = 1, odometerKm = 110.0, lifetimeEnergyKwh = 1002.0), 1)
        live.onSample(TripSample(atMillis = 2, odometerKm = 120.0, lifetimeEnergyKwh = 1004.0), 1)
        // 2 kWh over the last 10 km, not the 4 kWh used since the session began.
        assertEquals(20.0, live.kwhPer100()!!, 1e-9)
    }
}
