package dev.landarex.core.derived

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BatteryHealthTest {

    @Test
    fun packCapacityIsImpliedFromOneChargesSwing() {
        assertEquals(75.0, BatteryHealth.impliedCapacityKwh(30.0, 40.0, 80.0)!!, 1e-9)
        assertNull(BatteryHealth.impliedCapacityKwh(0.0, 40.0, 80.0))
    }
}
