package dev.landarex.core.ai

interface AssistantToolRunner {
    /**
     * Suspend function: returns a ToolResult.
     */
    suspend fun run(tool: AssistantTool, args: ToolArgs): ToolResult
}
