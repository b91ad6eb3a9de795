/*
 * Checks HeardCommands.match against one parsed table. A verb-object row, a number command bounded
 * by min and max, a fuzzy phrase and a feeling each yield a command with a score. A reading with
 * no line yields null.
 */
package dev.landarex.core.hearing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HeardCommandsTest {
    private val table = HeardTable.parse(
        """
        {"verbs": {"on": ["միացրու"]},
         "objects": {"climate": ["կլիմա"], "temperature": ["ջերմաստիճան"]},
         "rows": [{"verbs": ["on"], "objects": "climate", "form": {"propose": "climate_on", "slots": {}}}],
         "numbers": [{"objects": "temperature", "words": ["դիր"], "command": "set_temperature", "min": 16, "max": 30}],
         "refusals": {"engine": {"hy": "Շարժիչը չեմ կարող"}},
         "phrases": [{"text": "բացիր պատուհանները", "form": {"propose": "windows_open", "slots": {"windows": "all"}}}],
         "feelings": [{"text": "ցուրտ է", "form": {"propose": "warmer", "slots": {}}}]}
        """.trimIndent(),
    )!!

    @Test
    fun aReadingIsMatchedToItsRowNumberPhraseOrFeeling() {
        val commands = HeardCommands(table)

        // The object is inflected («կլիման»): a table word matches the read word it begins.
        val row = commands.match("Միացրու կլիման")!!
        assertEquals(HeardCommand.Propose("climate_on", emptyMap()), row.command)
        assertEquals("միացրու", row.verb)
        // An exact row match scores 1.0 and reports the table's lower-case verb, even though the
        // reading began with a capital.
        assertEquals(1.0, row.score, 1e-9)

        val number = commands.match("ջերմաստիճանը դիր 22")!!
        // The number arrives in the slots map as a Long under the key number.
        assertEquals(HeardCommand.Propose("set_temperature", mapOf("number" to 22L)), number.command)
        // 40 is above the line's max of 30, so the reading matches nothing instead of being
        // clamped.
        assertNull(commands.match("ջերմաստիճանը դիր 40"))

        // One letter misheard still finds the phrase, below a perfect score.
        val phrase = commands.match("բացիր պատուհաննէրը")!!
        assertEquals("windows_open", (phrase.command as HeardCommand.Propose).id)
        assertTrue(phrase.score < 1.0)

        assertTrue(commands.match("ինձ ցուրտ է")!!.feeling)
        assertNull(commands.match("բարև"))
        // Refusal text is looked up by refusal key and language code.
        assertEquals("Շարժիչը չեմ կարող", table.refusal("engine", "hy"))
    }
}
