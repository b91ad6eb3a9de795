package dev.landarex.core.ai

import java.security.KeyPairGenerator
import java.security.Signature
import java.time.LocalDateTime
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AssistantToolsTest {
    private val places = PlaceIndex.parse(
        "geonameid\tcountry\tname_ru\tforms_ru\tlat\tlon\tpopulation\n" +
            "551487\tRU\tКазань\tказань\t55.7887\t49.1221\t1243500\n" +
            "524901\tRU\tМосква\tмосква\t55.7522\t37.6156\t12615000\n" +
            "this row is broken\n",
    )

    @Test
    fun theClockAndTheCalculatorAnswerFromTheirInput() {
        val now = LocalDateTime.of(2025, 5, 12, 14, 5)
        assertEquals("14:05", ClockTool.run(ClockWhat.TIME, now).text)
        assertEquals("понедельник", ClockTool.run(ClockWhat.WEEKDAY, now).text)
        assertEquals("12 мая 2025", ClockTool.run(ClockWhat.DATE, now).text)

        assertEquals("7 ÷ 2 = 3,5", CalcTool.run(ToolArgs.Arithmetic(7.0, CalcOp.DIVIDE, 2.0)).text)
        assertFalse(CalcTool.run(ToolArgs.Arithmetic(1.0, CalcOp.DIVIDE, 0.0)).ok)
    }

    @Test
    fun aPlaceIsFoundLiterallyInflectedOrMisheardAndNeverForAPersonalDestination() {
        assertEquals(2, places.size)
        assertEquals(PlaceMatchKind.EXACT, places.match("Казань")!!.kind)
        val inflected = places.match("до Москвы")!!
        assertEquals("Москва", inflected.place.name)
        assertEquals(PlaceMatchKind.INFLECTED, inflected.kind)
        assertEquals(PlaceMatchKind.MISHEARD, places.match("Казянь")!!.kind)
        assertNull(places.match("домой"))
        // Moscow to Kazan is about 720 km in a straight line.
        val km = GeoPoint.distanceKm(inflected.place.point, places.match("Казань")!!.place.point)
        assertEquals(720.0, km, 10.0)
        assertEquals("Москвы", PlaceText.genitive("Москва"))
        assertEquals("720 км", PlaceText.km(719.6))
    }

    @Test
    fun aRouteToAKnownPlaceIsSignedWithTheUsersKey() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val pem = "-----BEGIN PRIVATE KEY-----\n" +
            Base64.getMimeEncoder().encodeToString(keys.private.encoded) + "\n-----END PRIVATE KEY-----"
        val signing = YandexSigning.of("my-client", pem)!!

        val plan = YandexNavi.plan("в Казань", places, null, signing) as YandexNavi.Plan.Route
        val (signed, signature) = plan.url.split("&signature=")
        assertEquals("yandexnavi://build_route_on_map?lat_to=55.7887&lon_to=49.1221&client=my-client", signed)
        val verifier = Signature.getInstance("SHA256withRSA").apply { initVerify(keys.public) }
        verifier.update(signed.toByteArray())
        assertTrue(verifier.verify(Base64.getDecoder().decode(java.net.URLDecoder.decode(signature, "UTF-8"))))

        assertNull(YandexSigning.of("my-client", "not a key"))
        assertTrue(YandexNavi.plan("ближайшая заправка", places, null) is YandexNavi.Plan.Search)
    }

    @Test
    fun aRangeBeforeAUnitIsReadWithADashNotAMinus() {
        assertEquals("Запас десять - пятнадцать километров", SpeechText.normalise("Запас 10-15 км"))
    }
}
