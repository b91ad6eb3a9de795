package dev.landarex.car

import dev.landarex.core.car.Decoded
import dev.landarex.core.car.RawRead
import dev.landarex.core.param.Address
import dev.landarex.core.param.DefaultParams
import dev.landarex.core.param.ResolvedParam
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ReadPassTest {

    /** Answers each batch from [answers] by address, and records the batches it was asked. */
    private class FakeTransport(private val answers: Map<Address, RawRead>) : ReadTransport {
        val batches = ArrayList<List<Address>>()
        override val name = "fake"
        override suspend fun isAvailable() = true
        override suspend fun readBatch(addrs: List<Address>): List<RawRead> {
            batches += addrs
            return addrs.map { answers.getValue(it) }
        }
    }

    private fun param(name: String) = DefaultParams.BY_NAME.getValue(name).let { ResolvedParam(it, it.default) }

    @Test
    fun primaryReadsDecodeAndOnlyAnAbsentParamWithAnAlternativeIsReadAgainThere() = runBlocking {
        val window = param("windowRearRightPct")
        val sunroof = param("sunroofPct")
        val transport = FakeTransport(
            mapOf(
                window.address to RawRead(0, 0xFFFF), // absent on this car
                window.alternative!! to RawRead(0, 40),
                sunroof.address to RawRead(0, 25),
            ),
        )

        val result = ReadPass().read(transport, listOf(window, sunroof))

        // One turn for the primaries, one more for the single fallback.
        assertEquals(listOf(listOf(window.address, sunroof.address), listOf(window.alternative!!)), transport.batches)
        assertEquals(40.0, (result.getValue("windowRearRightPct") as Decoded.Value).value, 0.0)
        assertEquals(25.0, (result.getValue("sunroofPct") as Decoded.Value).value, 0.0)
    }
}
