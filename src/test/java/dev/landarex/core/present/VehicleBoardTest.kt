/*
 * Checks how VehicleBoard uses a readout to decide which fields show and which cards reach the
 * grid. It also lists the cards and fields hidden because the car lacks them.
 */
package dev.landarex.core.present

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VehicleBoardTest {

    @Test
    fun aReadingShowsItsFieldAndACardTheCarLacksIsNamedNotShown() {
        val tyres = VehicleReadout.TYRE_PRESSURES.values + VehicleReadout.TYRE_TEMPERATURES.values
        val readout = VehicleReadout(
            values = mapOf("soc" to 64.0, "gear" to 4.0),
            absentOnThisCar = tyres.toSet() + "insulationKohm",
        )
        val board = VehicleBoard(readout, emptySet())

        assertTrue(board.shows(VehicleField.SOC))
        assertFalse(board.shows(VehicleField.HV_VOLTAGE))
        assertTrue(board.hasAnyCard)
        // Gear lives in the hero, so the driving card gets no tile of its own from it.
        assertFalse(board.inGrid(VehicleCard.DRIVING))
        // Every tyre key is absent, so the whole tyre card is hidden, while the insulation key
        // hides just one field.
        assertEquals(listOf(VehicleCard.TYRES), board.hiddenCards)
        assertEquals(listOf(VehicleField.INSULATION), board.hiddenFields)
    }
}
