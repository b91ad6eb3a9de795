/*
 * Converts one turn's samples to PCM bytes and sends them through the transport; the reply, a
 * thrown error, or running past budgetMs becomes a Hearing result.
 */
@file:JvmName("ServerBrainKt")

package dev.landarex.core.ai

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Sends one turn's audio to the server and reads back what it heard, within [budgetMs].
 */
suspend fun hearOnce(
    transport: PremiumTransport,
    samples: ShortArray,
    budgetMs: Long,
): PremiumWire.Hearing {
    val http = try {
        withTimeoutOrNull(budgetMs) { transport.hear(PremiumWire.pcmBytes(samples)) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return PremiumWire.Hearing.Failed(AssistantFallback.SERVER, Failures.describe(e))
    }
    // withTimeoutOrNull returns null only when budgetMs ran out.
    if (http == null) return PremiumWire.Hearing.Failed(
        AssistantFallback.BRAIN_TIMEOUT,
        ServerBrain.past(budgetMs),
    )
    return PremiumWire.readHear(http)
}
