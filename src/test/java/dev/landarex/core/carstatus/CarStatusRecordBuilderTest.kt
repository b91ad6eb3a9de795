package dev.landarex.core.carstatus

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CarStatusRecordBuilderTest {

    private fun state(values: Map<String, Double>, at: Long = 10_000L) =
        VehicleState(VehicleSnapshot(at, values, emptyMap()), transportAnswering = true)

    @Test
    fun aFreshStateBecomesAReportAndAStaleOneIsLeftBlank() {
        val readings = mapOf(
            "soc" to 80.0, "gunState" to 2.0, "bmsChargingState" to 1.0,
            "hvVoltageV" to 400.0, "hvCurrentA" to -25.0, "gear" to 1.0, "doorLockState" to 2.0,
        )
        val record = CarStatusRecordBuilder.build(state(readings), seq = 7, nowMs = 20_000L)
        assertEquals(80.0, record.soc!!, 0.0)
        assertEquals(true, record.charging)
        assertEquals(10.0, record.chargePowerKw!!, 1e-9)
        assertEquals("P", record.gear)
        assertEquals(true, record.locked)

        val stale = CarStatusRecordBuilder.build(state(readings), seq = 8, nowMs = 10_000L + CarStatusRecordBuilder.MAX_AGE_MS + 1)
        assertNull(stale.soc)
    }
}
