package dev.landarex.core.ai

/**
 * The output "tags" the brain may emit.
 */
sealed interface BrainOutput {
    /** A direct action, carrying a real [AppAction]. */
    data class Act(val action: AppAction) : BrainOutput

    /** A tool call with its arguments. */
    data class Call(val tool: AssistantTool, val args: ToolArgs) : BrainOutput

    /** An act-on-offer proposal, with an optional [suggestion]. */
    data class Propose(val proposal: Proposal, val suggestion: Proposal? = null) : BrainOutput

    /** A profile [field] the model wants stored with the given [value]. */
    data class Remember(val field: ProfileField, val value: String) : BrainOutput

    /** Speak [text], optionally in the language [lang]; null leaves the language unspecified. */
    data class Say(val text: String, val lang: String? = null) : BrainOutput
}
