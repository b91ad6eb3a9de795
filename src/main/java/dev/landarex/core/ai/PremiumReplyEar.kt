package dev.landarex.core.ai

/**
 * Hears a spoken reply through the server and reports the result to the [circuit].
 */
class PremiumReplyEar(
    private val transport: PremiumTransport,
    private val circuit: PremiumCircuit,
    private val monotonicMs: () -> Long,
) {
    /** The heard lines, or null when there was no audio or the server failed. */
    suspend fun hear(pcm: ShortArray?): List<HeardLine>? {
        // Missing audio returns null without calling the server or touching the circuit.
        if (pcm == null) return null
        return when (val h = hearOnce(transport, pcm, 10_000)) {
            is PremiumWire.Hearing.Failed -> {
                circuit.failed(monotonicMs())
                null
            }
            is PremiumWire.Hearing.Lines -> {
                val lines = h.lines
                // An empty list still counts as a circuit success.
                circuit.succeeded()
                lines
            }
        }
    }
}
