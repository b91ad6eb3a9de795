package dev.landarex.core.ai

import dev.landarex.core.licence.Json
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceIntent
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class PremiumWireTest {
    private val schema = BrainSchema(
        listOf(
            AssistantCommand(VoiceIntent.SET_TEMPERATURE, "set_temperature", "поставить температуру", SlotShape.SETPOINT),
            AssistantCommand(VoiceIntent.MAX_HEATING, "max_heating", "максимальный обогрев", SlotShape.NONE),
        ),
        tools = listOf(AssistantTool.CLOCK),
    )

    private fun answer(status: Int, body: String) = PremiumHttp.Answer(status, body.toByteArray())

    @Test
    fun theTurnRequestCarriesWholePairsTheBoundedTranscriptAndOnlyPresentContext() {
        val request = BrainRequest(
            transcript = "  поставь двадцать два  ",
            carSummary = "Заряд 64 %.",
            clock = "",
            schema = schema,
            // A past turn whose answer is not a JSON form goes with its driver line.
            history = listOf(HistoryTurn("привет", "не JSON"), HistoryTurn("как дела", """{"say":"Хорошо"}""")),
            driver = DriverContext("Анна", listOf("любит 21 градус")),
        )
        val now = ZonedDateTime.of(2025, 5, 12, 14, 5, 0, 0, ZoneOffset.ofHours(3))
        val body = Json.parseObject(PremiumWire.turnRequest(request, PremiumApp("1.2", 12), now))!!

        assertEquals(1L, body["v"])
        assertEquals(mapOf("versionName" to "1.2", "versionCode" to 12L), body["app"])
        assertEquals("2025-05-12T14:05:00+03:00", body["now"])
        assertEquals("понедельник", body["weekday"])
        @Suppress("UNCHECKED_CAST")
        val turns = body["turns"] as List<Map<String, Any?>>
        assertEquals(
            listOf(
                mapOf("role" to "user", "text" to "как дела"),
                mapOf("role" to "assistant", "form" to mapOf("say" to "Хорошо")),
                mapOf("role" to "user", "text" to "поставь двадцать два"),
            ),
            turns,
        )
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("set_temperature", "max_heating"), (body["commands"] as List<Map<String, Any?>>).map { it["id"] })
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("clock"), (body["tools"] as List<Map<String, Any?>>).map { it["name"] })
        assertEquals("Анна", body["about"])
        assertEquals(listOf("любит 21 градус"), body["memory"])
        assertFalse("heard" in body)
        assertFalse("profile_ask" in body)
    }

    @Test
    fun anAnswerIsSettledWithTheRoutersTrustOrRefusedWithItsReason() {
        val form = """"form":{"propose":"set_temperature","slots":{"number":22}}"""
        val ok = PremiumWire.readTurn(
            answer(200, """{"v":1,$form,"trust":0.9,"usage":{"inTokens":120,"outTokens":8}}"""),
            schema,
        ) as BrainReply.Output
        assertEquals(
            BrainOutput.Propose(Proposal(VoiceIntent.SET_TEMPERATURE, ProposalSlots(number = 22), trust = 0.9)),
            ok.output,
        )
        assertEquals(BrainStats(120, 8), ok.stats)

        // A trust out of range is left silent; a full-power proposal goes out without its suggestion.
        val silent = PremiumWire.readTurn(answer(200, """{"v":1,$form,"trust":1.5}"""), schema) as BrainReply.Output
        assertNull((silent.output as BrainOutput.Propose).proposal.trust)
        val fullPower = PremiumWire.readTurn(
            answer(
                200,
                """{"v":1,"form":{"propose":"max_heating","slots":{},"suggest":{"command":"set_temperature","slots":{"number":22}}}}""",
            ),
            schema,
        ) as BrainReply.Output
        assertNull((fullPower.output as BrainOutput.Propose).suggestion)

        val otherVersion = PremiumWire.readTurn(answer(200, """{"v":2,$form}"""), schema) as BrainReply.Invalid
        assertEquals(SchemaError.OUT_OF_RANGE, otherVersion.invalid.error)
        val unknown = PremiumWire.readTurn(answer(200, """{"v":1,"form":{"propose":"open_trunk","slots":{}}}"""), schema)
        assertEquals(SchemaError.NOT_IN_ENUM, (unknown as BrainReply.Invalid).invalid.error)

        val capped = PremiumWire.readTurn(answer(429, """{"error":"cap"}"""), schema) as BrainReply.Failed
        assertEquals(AssistantFallback.SERVER_CAP, capped.reason)
        assertEquals("HTTP 429 cap", capped.failure)
        val busy = PremiumWire.readTurn(answer(429, """{"error":"busy"}"""), schema) as BrainReply.Failed
        assertEquals(AssistantFallback.SERVER, busy.reason)
        val none = PremiumWire.readTurn(PremiumHttp.NoAnswer("timeout"), schema) as BrainReply.Failed
        assertEquals("no answer: timeout", none.failure)
    }

    /** A speech request names each voice by the first name in its own id. */
    @Test
    fun aSpeechRequestNamesTheChosenVoice() {
        val body = Json.parseObject(PremiumWire.speakRequest("Привет", SpeechLanguage.RUSSIAN, RussianVoice.BABENKO_ALENA))!!
        assertEquals("alena", body["voice"])
    }
}
