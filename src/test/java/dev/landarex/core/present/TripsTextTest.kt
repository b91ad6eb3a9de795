/*
 * Checks that TripsText builds each figure of a trip row as a Shown value with an optional
 * qualifier and caveat. An energy estimated from the charge level and an estimated cost are
 * labelled, and a missing distance gives a reason instead of a number.
 */
package dev.landarex.core.present

import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.TripEnergySource
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import org.junit.Assert.assertEquals
import org.junit.Test

class TripsTextTest {

    @Test
    fun aDriveRowSaysItsEnergySourceAndAnEstimatedCostAndWhyAFigureIsMissing() {
        // The trip has no distance, its energy comes from the charge level, and its cost is
        // flagged as an estimate.
        val trip = TripRecord(
            startMillis = 0L, endMillis = 60_000L, energyKwh = 4.2,
            energySource = TripEnergySource.SOC_ESTIMATE, cost = 1.5, costIsEstimate = true,
            source = TripSource.OWN_RECORDING,
        )
        val energy = TripsText.energy(trip)
        assertEquals(Shown.Reading(Say.Amount(4.2, Measure.KWH), 0L), energy.shown)
        assertEquals(say(Wording.TRIP_ENERGY_FROM_CHARGE_LEVEL), energy.qualifier)
        assertEquals(say(Wording.TRIP_ENERGY_CAVEAT_SOC), energy.caveat)

        val cost = TripsText.cost(trip, "EUR")
        assertEquals(Shown.Reading(Say.Cash(1.5, "EUR"), 0L), cost.shown)
        assertEquals(say(Wording.COST_ESTIMATE_QUALIFIER), cost.qualifier)

        // No distance was recorded: the row says so instead of showing a zero.
        assertEquals(say(Wording.TRIP_DISTANCE_UNKNOWN), (TripsText.distance(trip) as Shown.Unknown).reason)
    }
}
