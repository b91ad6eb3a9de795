package dev.landarex.core.ai;

import kotlin.coroutines.Continuation;

public interface AssistantToolRunner {
    /**
     * Suspend function seen from Java: returns a ToolResult or the suspension marker.
     */
    Object run(AssistantTool assistantTool, ToolArgs toolArgs, Continuation<? super ToolResult> continuation);
}
