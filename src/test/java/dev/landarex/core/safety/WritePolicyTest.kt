/*
 * Checks that WritePolicy.decide refuses opening the front trunk while moving and refuses it when
 * speed is unknown. It approves the opening at zero speed.
 */
package dev.landarex.core.safety

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WritePolicyTest {

    @Test
    fun openingTheFrontTrunkIsRefusedWhileDrivingAndAllowedAtStandstill() {
        val driving = WritePolicy.decide("frontTrunk.command", 1, speedKmh = 20.0)
        assertEquals(WriteRefusal.BLOCKED_AT_SPEED, (driving as WriteDecision.Refused).reason)

        // A null speed is refused rather than taken as standstill.
        val unknown = WritePolicy.decide("frontTrunk.command", 1, speedKmh = null)
        assertEquals(WriteRefusal.SPEED_UNKNOWN, (unknown as WriteDecision.Refused).reason)

        assertTrue(WritePolicy.decide("frontTrunk.command", 1, speedKmh = 0.0) is WriteDecision.Approved)
    }
}
