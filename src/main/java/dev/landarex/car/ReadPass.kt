package dev.landarex.car

import android.util.Log
import dev.landarex.core.car.Decoded
import dev.landarex.core.car.Decoder
import dev.landarex.core.car.ReadClassifier
import dev.landarex.core.car.ReadOutcome
import dev.landarex.core.car.RejectReason
import dev.landarex.core.param.ResolvedParam

/**
 * One batched poll over a set of params: read them all in one turn, classify, decode
 * against each param's envelope, and hand back a typed snapshot.
 *
 * The pipeline is two-phase: phase one reads every primary address in a single batch;
 * phase two re-reads ONLY the params that came back absent on their primary and have a
 * declared alternative, also in a single batch. That keeps a poll at one or two transport
 * turns no matter how many fallback-bearing params a car has.
 */
class ReadPass(private val log: ThrottledLog = ThrottledLog()) {

    /**
     * Read, classify, and decode [params].
     *
     * A param with no raw read in the batch result is decoded from a transient outcome.
     */
    suspend fun read(
        transport: ReadTransport,
        params: List<ResolvedParam>,
    ): Map<String, Decoded> {
        // An empty list returns before any transport call.
        if (params.isEmpty()) return emptyMap()

        // Phase 1: every primary in one turn.
        val primaries = transport.readBatch(params.map { it.address })
        val firstPass: List<ReadOutcome> = params.mapIndexed { i, p ->
            val raw = primaries.getOrNull(i) ?: return@mapIndexed ReadOutcome.Transient(-20008)
            ReadClassifier.classify(p.address.code, raw, p.sentinels)
        }

        // Phase 2: re-read only the absent ones that declare an alternative, in one turn.
        val needFallback = params.indices.filter {
            firstPass[it] == ReadOutcome.AbsentOnThisCar && params[it].alternative != null
        }
        // With no fallback candidates, the second transport turn is skipped entirely.
        val fallbackOutcomes: Map<Int, ReadOutcome> = if (needFallback.isEmpty()) {
            emptyMap()
        } else {
            val altAddrs = needFallback.map { params[it].alternative!! }
            val altRaws = transport.readBatch(altAddrs)
            // Here j is the position in the alternative batch and idx the original param index.
            // The map is keyed by idx so phase three can look it up.
            needFallback.mapIndexed { j, idx ->
                val raw = altRaws.getOrNull(j)
                val outcome = if (raw == null) {
                    ReadOutcome.Transient(-20008)
                } else {
                    // The alternative is classified by its own code but still against the primary
                    // param's sentinels.
                    ReadClassifier.classify(altAddrs[j].code, raw, params[idx].sentinels)
                }
                idx to outcome
            }.toMap()
        }

        // Decode each param from whichever read actually served it.
        val result = LinkedHashMap<String, Decoded>(params.size)
        params.forEachIndexed { i, p ->
            val fallback = fallbackOutcomes[i]
            // A fallback outcome, even a failed one, replaces the primary's. So a param whose
            // alternative also came back absent or transient is decoded from that second read.
            val outcome = fallback ?: firstPass[i]
            // Which address actually answered decides the decode kind.
            val answeredAt = if (fallback != null) p.alternative!! else p.address
            val kind = p.def.decodeAt(answeredAt)
            val decoded = Decoder.decode(kind, outcome, p.envelope)
            result[p.name] = decoded
            note(p, decoded)
        }
        return result
    }

    /** Log a rejected param once, then go quiet; transport errors are not logged. */
    private fun note(param: ResolvedParam, decoded: Decoded) {
        if (decoded !is Decoded.Rejected) return
        if (decoded.reason == RejectReason.TRANSPORT_ERROR) return
        log.once(param.name) {
            Log.i(TAG, "${param.name} at ${param.address} dropped: ${decoded.reason} (word=${decoded.word})")
        }
    }

    private companion object {
        const val TAG = "ReadPass"
    }
}
