/*
 * Checks ParamStates.words. A named value gives its word, another in-range level reads as a level
 * out of the maximum, and an out-of-range value reads as not known. An unknown parameter gives
 * null.
 */
package dev.landarex.core.text

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ParamStatesTest {
    @Test
    fun aValueReadsAsItsNamedWordThenItsLevelElseNotKnown() {
        assertEquals(say(Wording.STATE_LEVEL_MEDIUM), ParamStates.words("driverSeatHeatLevel", 3.0))
        assertEquals(
            say(Wording.STATE_LEVEL_OF, Say.Amount(1.0, Measure.PLAIN), Say.Amount(4.0, Measure.PLAIN)),
            ParamStates.words("driverSeatHeatLevel", 1.0),
        )
        // 5 is above the seat heat maximum of 4.
        assertEquals(say(Wording.STATE_NOT_KNOWN), ParamStates.words("driverSeatHeatLevel", 5.0))
        assertEquals(say(Wording.STATE_BELT_BUCKLED), ParamStates.words("driverBelt", 1.0))
        assertEquals(say(Wording.STATE_NOT_ON), ParamStates.words("highBeam", 0.0))
        assertNull(ParamStates.words("noSuchParameter", 1.0))
    }
}
