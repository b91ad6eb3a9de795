package dev.landarex.core.ai

/**
 * One tool call: which tool, how long it took, and why it failed when it did.
 */
data class ToolNote(val tool: String, val ms: Long, val ok: Boolean, val failure: ToolFailure? = null, val error: String? = null) {
    /** A one-line note for the tool receipt: the tool name, its latency, and how it ended. */
    fun render() = buildString {
        append(tool).append(' ').append(ms).append(" ms ")
        // A failure reads as its name in words, NO_CONNECTION as "no connection"; without one,
        // "failed".
        append(if (ok) "ok" else (failure?.name?.lowercase()?.replace('_', ' ') ?: "failed"))
        if (error != null) append(" (").append(error).append(')')
    }
}
