package dev.landarex.car

import dev.landarex.core.car.RawRead
import dev.landarex.core.param.Address

/**
 * A source of batched property reads.
 */
interface ReadTransport {
    /** Short label for diagnostics and logs. */
    val name: String

    /** True when this transport can currently satisfy reads. */
    suspend fun isAvailable(): Boolean

    /** Reads all [addrs] in one batch. */
    suspend fun readBatch(addrs: List<Address>): List<RawRead>
}
