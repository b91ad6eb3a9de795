/*
 * Checks that a parsed setpoint becomes a single climate.setpoint write, and that a value outside
 * the accepted range is refused instead of written.
 */
package dev.landarex.core.voice

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VoiceCommandMapTest {

    @Test
    fun aParsedSetpointIsPlannedAsOneWriteAndRefusedOutsideItsRange() {
        val plan = VoiceCommandMap.plan(ParsedCommand(VoiceIntent.SET_TEMPERATURE, 1.0, NumberSlot(22)), null)
        assertEquals(listOf(VoiceWrite("climate.setpoint", 22)), (plan as CommandPlan.Executable).writes)

        // 40 lies outside the range that accepts 22.
        val tooHot = VoiceCommandMap.plan(ParsedCommand(VoiceIntent.SET_TEMPERATURE, 1.0, NumberSlot(40)), null)
        assertTrue(tooHot is CommandPlan.OutOfRange)
    }
}
