/*
 * Checks that ArmenianReader turns a reading matched through HeardTable into a verdict. A row,
 * number or feeling becomes a Proposal, and a refusal speaks the table's Armenian text. A phrase
 * naming a command the schema lacks, or a refusal with no Armenian text, leaves every part of the
 * verdict empty. The table is parsed once and shared by both tests.
 */
package dev.landarex.core.hearing

import dev.landarex.core.ai.Proposal
import dev.landarex.core.ai.ProposalSlots
import dev.landarex.core.voice.VoiceIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class ArmenianReaderTest {
    /**
     * The roof refusal has only a Russian text and the trunk phrase names an unknown command, so
     * both fall through to an empty verdict.
     */
    private val reader = ArmenianReader(
        HeardTable.parse(
            """
            {"verbs": {"on": ["միացրու"]},
             "objects": {"climate": ["կլիմա"], "temperature": ["ջերմաստիճան"], "engine": ["շարժիչ"], "roof": ["լյուկ"]},
             "rows": [{"verbs": ["on"], "objects": "climate", "form": {"propose": "climate_on", "slots": {}}},
                      {"verbs": ["on"], "objects": "engine", "refuse": "engine"},
                      {"verbs": ["on"], "objects": "roof", "refuse": "roof"}],
             "numbers": [{"objects": "temperature", "words": ["դիր"], "command": "set_temperature", "min": 16, "max": 30}],
             "refusals": {"engine": {"hy": "Շարժիչը չեմ կարող"}, "roof": {"ru": "Люк не могу"}},
             "phrases": [{"text": "բացիր բեռնախցիկը", "form": {"propose": "open_trunk", "slots": {}}}],
             "feelings": [{"text": "ցուրտ է", "form": {"propose": "warmer", "slots": {}}}]}
            """.trimIndent(),
        )!!,
    )

    @Test
    fun aReadingBecomesTheProposalOfItsLineThroughTheSchema() {
        val row = reader.read("Միացրու կլիման", ms = 40)
        assertEquals(Proposal(VoiceIntent.CLIMATE_ON, trust = 1.0), row.proposal)
        // The ms argument is passed through to the verdict unchanged.
        assertEquals(40L, row.ms)

        // The number command's value lands in the command's number slot.
        assertEquals(
            Proposal(VoiceIntent.SET_TEMPERATURE, ProposalSlots(number = 22), trust = 1.0),
            reader.read("ջերմաստիճանը դիր 22").proposal,
        )

        // A feeling carries no trust.
        val feeling = reader.read("ինձ ցուրտ է").proposal!!
        assertEquals(VoiceIntent.WARMER, feeling.intent)
        assertNull(feeling.trust)
    }

    @Test
    fun aRefusalSpeaksTheTablesTextAndAnythingElseIsNotSure() {
        // The engine refusal has an hy entry, so that text is returned.
        assertEquals("Շարժիչը չեմ կարող", reader.read("միացրու շարժիչը").refusal)

        // No refusal text in Armenian, a command the schema does not know, or no line at all.
        for (reading in listOf("միացրու լյուկը", "բացիր բեռնախցիկը", "բարև")) {
            val verdict = reader.read(reading)
            // Each assertion carries the reading as its message, so a failure names the phrase
            // that broke.
            assertNull(reading, verdict.proposal)
            assertNull(reading, verdict.refusal)
            assertNull(reading, verdict.match)
            assertFalse(reading, verdict.declined)
        }
    }
}
