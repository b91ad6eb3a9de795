package dev.landarex.core.ai

/**
 * What the orchestrator hands the reflex: a [TurnOutcome] plus the [heard] lines it came
 * from, or a failure that also says whether the server refused the turn for its spending
 * cap ([capped]).
 */
sealed interface PremiumOutcome {
    data class Answered(val outcome: TurnOutcome, val heard: List<HeardLine>) : PremiumOutcome
    /**
     * capped defaults to false, so failures built without checking for SERVER_CAP never read as
     * capped.
     */
    data class Failed(
        val reason: AssistantFallback,
        val capped: Boolean = false,
        val failure: String? = null,
    ) : PremiumOutcome
}
