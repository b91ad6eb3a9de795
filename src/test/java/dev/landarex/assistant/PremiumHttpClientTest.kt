/*
 * Stands up a JDK HttpServer on the loopback address as the premium turn endpoint. Its handler
 * appends four items per request to seen: method, Authorization, Content-Type and body. It answers
 * with fixed JSON. PremiumHttpClient takes lambdas for the base URL and the licence token, plus a
 * user-agent string. A token of "jwt-1" must become a Bearer header on a JSON POST, and a null
 * token must give NoAnswer("no token") without any request reaching the server.
 */
package dev.landarex.assistant

import com.sun.net.httpserver.HttpServer
import dev.landarex.core.ai.PremiumHttp
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PremiumHttpClientTest {

    @Test
    fun postsTheTurnWithTheLicenceTokenAndReadsTheAnswer() = runBlocking {
        val seen = mutableListOf<String>()
        // A stand-in for the premium server, on the loopback address only.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/api/v1/assistant/turn") { exchange ->
            seen += listOf(
                exchange.requestMethod,
                exchange.requestHeaders.getFirst("Authorization"),
                exchange.requestHeaders.getFirst("Content-Type"),
                exchange.requestBody.readBytes().toString(Charsets.UTF_8),
            )
            val reply = """{"say":"готово"}""".toByteArray(Charsets.UTF_8)
            // The length is the reply's UTF-8 byte count, not its character count; the Cyrillic
            // characters take two bytes each.
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val answer = PremiumHttpClient({ base }, { "jwt-1" }, "LandaRex/test").turn("""{"q":"привет"}""")
            assertTrue(answer is PremiumHttp.Answer)
            assertEquals(200, (answer as PremiumHttp.Answer).status)
            assertEquals("""{"say":"готово"}""", answer.text)
            assertEquals(
                listOf("POST", "Bearer jwt-1", "application/json; charset=utf-8", """{"q":"привет"}"""),
                seen,
            )

            // Without a licence token nothing is sent.
            val none = PremiumHttpClient({ base }, { null }, "LandaRex/test").turn("{}")
            assertEquals(PremiumHttp.NoAnswer("no token"), none)
            // seen still holds only the first request's four items, so the tokenless call never
            // reached the server.
            assertEquals(4, seen.size)
        } finally {
            server.stop(0)
        }
    }
}
