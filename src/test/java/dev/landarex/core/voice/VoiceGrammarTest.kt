/*
 * Checks that VoiceGrammar.match turns Russian phrases into an intent with slots: a spoken number
 * becomes a NumberSlot, and a windows command that names no window selects WindowSet.ALL.
 */
package dev.landarex.core.voice

import dev.landarex.core.safety.WindowSet
import org.junit.Assert.assertEquals
import org.junit.Test

class VoiceGrammarTest {

    @Test
    fun aSpokenCommandIsParsedToItsIntentAndSlots() {
        val setpoint = VoiceGrammar.match("поставь температуру двадцать два")
        assertEquals(VoiceIntent.SET_TEMPERATURE, setpoint?.intent)
        assertEquals(NumberSlot(22), setpoint?.number)

        val windows = VoiceGrammar.match("открой окна")
        assertEquals(VoiceIntent.WINDOWS_OPEN, windows?.intent)
        assertEquals(WindowSet.ALL, windows?.windows?.set)
    }
}
