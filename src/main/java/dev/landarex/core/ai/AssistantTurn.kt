package dev.landarex.core.ai

import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceIntent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The turn loop. It runs the brain, executes its `call` tool requests,
 * feeds the results back, and enforces the budgets:
 *
 * - one deadline covers the whole utterance — brain turns *and* tools;
 * - each tool call is capped at [toolMs];
 * - at most 3 calls per utterance.
 *
 * Every exit — spoken reply, remember line, proposal, confirmed action,
 * fallback — carries the [AssistantNote] the history store needs; the
 * session never has to assemble one.
 *
 * The history turn in the [TurnOutcome] carries the user's words and the
 * brain's raw final output *only* — never tool names, arguments, or results.
 */
class AssistantTurn(
    private val brain: Brain,
    private val tools: AssistantToolRunner,
    private val utteranceMs: Long = 12_000,
    private val toolMs: Long = 4_000,
    private val monotonicMs: () -> Long,
) {
    /**
     * [startMs] is the utterance's start on the [monotonicMs] clock; the one
     * utterance deadline is measured from it.
     */
    suspend fun run(
        request: BrainRequest,
        note: AssistantNote,
        startMs: Long,
        executableIntents: Set<VoiceIntent> = emptySet(),
    ): TurnOutcome {
        val exchanges = mutableListOf<ToolExchange>()
        var total: BrainStats? = null
        var note = note.copy(path = AssistantPath.ASSISTANT, brain = brain.id, rulesVersion = brain.rulesVersion)
        var toolError: String? = null
        // Only a server brain's replies carry the request's language.
        val language: SpeechLanguage? = if (brain is ServerBrain) request.language else null

        while (true) {
            // Measured on the monotonic clock from the utterance start; e.g. started at 1,000 and
            // now 5,000 leaves 12,000 − 4,000 = 8,000 ms.
            val left = utteranceMs - (monotonicMs() - startMs)
            if (left <= 0) return fallback(note, total, AssistantFallback.UTTERANCE_TIMEOUT)
            // The brain is told how much of the utterance budget is left.
            val reply = withTimeoutOrNull(left) {
                brain.next(
                    request.copy(
                        exchanges = exchanges.toList(),
                        budgetMs = left,
                    ),
                )
            } ?: return fallback(note, total, AssistantFallback.UTTERANCE_TIMEOUT)

            // Stats add up across every brain turn in the utterance; the first reply's stats
            // become the starting total.
            total = total?.plus(reply.stats) ?: reply.stats
            note = note.copy(stats = total)
            when (reply) {
                is BrainReply.Failed -> return fallback(note, total, reply.reason, reply.failure)
                is BrainReply.Invalid -> return fallback(note, total, AssistantFallback.INVALID_OUTPUT)
                is BrainReply.Output -> when (val out = reply.output) {
                    is BrainOutput.Say -> {
                        // Credit the wiki exactly when a successful wiki
                        // lookup informed this reply.
                        val wiki = exchanges.any { it.tool == AssistantTool.WIKI && it.result.ok }
                        val text = if (wiki) Wiki.withCredit(out.text) else Wiki.withoutCredit(out.text)
                        note = note.copy(form = OutputForm.SAY)
                        return TurnOutcome(
                            AssistantResult.Reply(text, note, language = language),
                            HistoryTurn(request.transcript, reply.raw),
                        )
                    }
                    is BrainOutput.Remember -> {
                        // Remembering is only honoured before any tool call
                        // in this utterance.
                        val remember = request.onSaved
                        // A remember request with no remember handler is treated as invalid
                        // output.
                        if (remember != null && exchanges.isEmpty()) {
                            note = note.copy(form = OutputForm.REMEMBER)
                            return TurnOutcome(
                                AssistantResult.Reply(remember(out.field, out.value), note, language = language),
                                HistoryTurn(request.transcript, reply.raw),
                            )
                        }
                        return fallback(note, total, AssistantFallback.INVALID_OUTPUT)
                    }
                    is BrainOutput.Propose -> {
                        // A proposal with no suggestion is never options-only. When the suggested
                        // intent is executable, the suggestion is dropped and only the proposal is
                        // passed on.
                        val optionsOnly = out.suggestion?.intent in executableIntents
                        note = note.copy(form = OutputForm.PROPOSE, suggestionDropped = optionsOnly)
                        return TurnOutcome(
                            AssistantResult.Proposed(out.proposal, out.suggestion.takeIf { !optionsOnly }, note, language = language),
                            HistoryTurn(request.transcript, reply.raw),
                        )
                    }
                    is BrainOutput.Act -> {
                        note = note.copy(form = OutputForm.ACT)
                        return TurnOutcome(
                            AssistantResult.Acted(out.action, note, language = language),
                            HistoryTurn(request.transcript, reply.raw),
                        )
                    }
                    is BrainOutput.Call -> {
                        // The check runs before executing, so three calls complete and a fourth
                        // request falls back.
                        if (exchanges.size >= 3) {
                            return fallback(note, total, AssistantFallback.TOO_MANY_CALLS)
                        }
                        note = note.copy(form = OutputForm.CALL)
                        val callStart = monotonicMs()
                        // Each call gets the smaller of the per-call cap and what is left of the
                        // utterance; e.g. with 10,500 ms elapsed, min(4,000, 12,000 − 10,500) =
                        // 1,500 ms.
                        val budget = minOf(toolMs, utteranceMs - (callStart - startMs))
                        // With no time left the tool is not run; the timeout is recorded, and the
                        // next loop pass then falls back with UTTERANCE_TIMEOUT.
                        val result = if (budget <= 0) ToolResult.failed(ToolFailure.TIMEOUT) else
                            withTimeoutOrNull(budget) {
                                try {
                                    tools.run(out.tool, out.args)
                                } catch (e: Throwable) {
                                    // Cancellation must pass through: withTimeoutOrNull signals
                                    // its own timeout by cancelling, so catching it here would
                                    // turn a timed-out or cancelled call into an ordinary FAILED
                                    // result.
                                    if (e is CancellationException) throw e
                                    // The description travels in the tool note.
                                    toolError = Failures.describe(e)
                                    ToolResult.failed(ToolFailure.FAILED)
                                }
                            } ?: ToolResult.failed(ToolFailure.TIMEOUT)
                        // Latency is recorded even for a timeout or failure.
                        val latency = monotonicMs() - callStart
                        // The next brain turn sees this exchange through the tool transcript.
                        exchanges += ToolExchange(out.tool, out.args, reply.raw, result, latency)
                        note = note.copy(
                            tools = note.tools + ToolNote(out.tool.id, latency, result.ok, result.failure, toolError),
                        )
                        // Cleared after each call so a later successful call's note does not
                        // inherit an earlier error description.
                        toolError = null
                    }
                }
            }
        }
    }

    private fun fallback(
        note: AssistantNote,
        total: BrainStats?,
        reason: AssistantFallback,
        failure: String? = null,
    ): TurnOutcome =
        TurnOutcome(
            AssistantResult.Fallback(
                reason,
                note.copy(path = AssistantPath.FALLBACK, fallback = reason, stats = total, failure = failure),
            ),
            // A fallback never enters the conversation history.
            null,
        )

}
