package dev.landarex.core.ai

import dev.landarex.core.voice.VoiceIntent

/**
 * The all-cloud conductor: ear -> words -> [AssistantTurn]. The words are heard on the
 * server first, then the request built from them is run through the turn.
 *
 * THREAD: [run] is `suspend` and waits on the network; call it from a coroutine.
 */
class PremiumUtterance(
    private val brain: Brain,
    private val transport: PremiumTransport,
    private val tools: AssistantToolRunner,
    private val circuit: PremiumCircuit,
    private val utteranceMs: Long = 15_000,
    private val toolMs: Long = 4_000,
    private val mainLang: () -> String = { "ru" },
    private val monotonicMs: () -> Long,
) {
    /**
     * Listen to the question (or [text] already decided), then understand and grade it.
     * [startMs] is when the turn opened: the whole-turn budget is measured from there.
     */
    suspend fun run(
        ear: ShortArray?,
        text: String?,
        note: (String, List<HeardLine>) -> BrainRequest?,
        /** Diagnostics note the turn is stamped on. */
        header: AssistantNote,
        startMs: Long,
        /** Local safety facts handed to the turn. */
        facts: Set<VoiceIntent> = emptySet(),
    ): PremiumOutcome {
        val t0 = monotonicMs()
        val heard: List<HeardLine>
        val named: String
        if (text != null) {
            heard = emptyList()
            named = text
        } else {
            // Missing audio fails without recording a circuit failure.
            val pcm = ear ?: return PremiumOutcome.Failed(AssistantFallback.NO_AUDIO)
            when (val h = hear(pcm, startMs)) {
                is PremiumWire.Hearing.Failed -> return failed(h.reason, h.failure)
                is PremiumWire.Hearing.Lines -> heard = h.lines
            }
            // An empty hearing ends the turn but leaves the circuit untouched. It also guarantees
            // shownOf has a first line.
            if (heard.isEmpty()) return PremiumOutcome.Failed(AssistantFallback.NOTHING_HEARD)
            named = shownOf(heard)
        }
        // A null request from note is reported as NOTHING_HEARD too.
        val built = note(named, heard) ?: return PremiumOutcome.Failed(AssistantFallback.NOTHING_HEARD)
        val outcome = AssistantTurn(brain, tools, utteranceMs, toolMs, monotonicMs).run(
            built,
            // Labelled by source: a spoken question says "server", typed text says "debug".
            header.copy(
                recogniser = if (text != null) "debug" else RECOGNISER,
                decodeMs = monotonicMs() - t0,
                heard = built.transcript,
            ),
            startMs,
            facts,
        )
        // Every Fallback result records a circuit failure, whatever its reason.
        return if (outcome.result is AssistantResult.Fallback) failed(
            outcome.result.reason, outcome.result.note.failure,
        ) else {
            circuit.succeeded()
            PremiumOutcome.Answered(outcome, heard)
        }
    }

    private fun failed(reason: AssistantFallback, failure: String?): PremiumOutcome.Failed {
        circuit.failed(monotonicMs())
        return PremiumOutcome.Failed(reason, capped = reason == AssistantFallback.SERVER_CAP, failure = failure)
    }

    /** Hears with whatever is left of the turn budget, at most 10 s. */
    private suspend fun hear(ear: ShortArray, startMs: Long): PremiumWire.Hearing {
        // With utteranceMs 15_000 and startMs 1_000, at 7_000 left is 9_000; at 3_000 it is
        // 13_000, capped to 10_000.
        val left = utteranceMs - (monotonicMs() - startMs)
        // A spent budget still goes through failed(), so it counts against the circuit.
        if (left <= 0) return PremiumWire.Hearing.Failed(AssistantFallback.UTTERANCE_TIMEOUT, failure = ServerBrain.past(0))
        return hearOnce(transport, ear, left.coerceAtMost(10_000))
    }

    /** Text for the heard lines: the main language first, then Russian, then the first line. */
    private fun shownOf(lines: List<HeardLine>): String =
        (lines.firstIn(mainLang()) ?: lines.firstIn(MAIN_LANG) ?: lines.first()).text

    // Blank lines never match a language, but the lines.first() fallback may still be blank.
    private fun List<HeardLine>.firstIn(lang: String) = firstOrNull { it.lang == lang && it.text.isNotBlank() }

    private companion object {
        const val RECOGNISER = "server"
        const val MAIN_LANG = "ru"
    }
}
