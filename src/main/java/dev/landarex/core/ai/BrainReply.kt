package dev.landarex.core.ai

/** Outcome of a brain turn, always carrying its [stats]. */
sealed interface BrainReply {
    /**
     * Every variant carries stats; Failed defaults them to an empty BrainStats().
     */
    val stats: BrainStats

    data class Output(val output: BrainOutput, val raw: String, override val stats: BrainStats) : BrainReply
    /**
     * A reply that failed the schema check, kept together with its raw text.
     */
    data class Invalid(val invalid: SchemaResult.Invalid, val raw: String, override val stats: BrainStats) : BrainReply
    /** A failed turn with its [AssistantFallback] reason. [failure] is an optional diagnostic hint. */
    data class Failed(val reason: AssistantFallback, override val stats: BrainStats = BrainStats(), val failure: String? = null) : BrainReply
}
