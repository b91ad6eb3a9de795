package dev.landarex.core.ai

import java.time.ZonedDateTime
import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeoutOrNull

/**
 * A [Brain] whose thinking happens on the premium server: [next] sends one turn request
 * and returns the reply read back from it.
 *
 * It only produces replies; it never executes anything itself.
 */
class ServerBrain(
    private val transport: PremiumTransport,
    private val app: PremiumApp,
    private val now: () -> ZonedDateTime,
    private val monotonicMs: () -> Long,
) : Brain {

    override val id: String get() = ID
    override val rulesVersion: String get() = RULES

    override suspend fun next(request: BrainRequest): BrainReply {
        val started = monotonicMs()

        val body = try {
            PremiumWire.turnRequest(request, app, now())
        } catch (e: IllegalArgumentException) {
            // A request the wire layer refuses to encode fails as SERVER without any network call.
            return BrainReply.Failed(AssistantFallback.SERVER, failure = Failures.describe(e))
        }

        // Two budgets, and the smaller wins: the transport's own cap and what the
        // request has left.
        val budget = minOf(10_000L, request.budgetMs)

        // One call, not a loop.
        val http = try {
            withTimeoutOrNull(budget) { transport.turn(body) }
        } catch (e: CancellationException) {
            // Rethrown so cancelling the caller still cancels; the catch below would otherwise
            // report it as a server failure.
            throw e
        } catch (e: Exception) {
            return BrainReply.Failed(AssistantFallback.SERVER, failure = Failures.describe(e))
        }
        // Null means the budget ran out, which is reported as BRAIN_TIMEOUT rather than SERVER,
        // with the time spent so far.
        if (http == null) return BrainReply.Failed(
            reason = AssistantFallback.BRAIN_TIMEOUT,
            stats = BrainStats(totalMs = monotonicMs() - started),
            failure = past(budget),
        )

        // Measured before parsing, so elapsed covers the send and wait but not the reading.
        val elapsed = monotonicMs() - started
        val reply = PremiumWire.readTurn(http, request.schema)
        // The wire layer cannot see the clock, so stamp what this end actually measured.
        return when (reply) {
            is BrainReply.Output ->
                reply.copy(stats = reply.stats.copy(totalMs = elapsed))
            is BrainReply.Invalid ->
                reply.copy(stats = reply.stats.copy(totalMs = elapsed))
            is BrainReply.Failed ->
                reply.copy(stats = reply.stats.copy(totalMs = elapsed))
        }
    }

    companion object {
        /** Identifies this brain. */
        const val ID = "server"

        /** The server's rules revision, not the phone's. */
        const val RULES = "server"

        /** Reason text for a server step that ran out of its time budget. */
        internal fun past(budgetMs: Long) = "server step past $budgetMs ms"
    }
}
