package dev.landarex.core.ai

/** Record of one tool call: its parsed [args], the [raw] argument text, the [result] and the
 * time taken in [ms]. */
data class ToolExchange(
    val tool: AssistantTool,
    val args: ToolArgs,
    val raw: String,
    val result: ToolResult,
    val ms: Long,
)
