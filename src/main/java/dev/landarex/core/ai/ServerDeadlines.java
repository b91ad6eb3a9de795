/*
 * Server-side time limits in milliseconds. The utterance gets 15000 here against 12000 in
 * AssistantDeadlines, while TOOL_MS is 4000 in both.
 */
package dev.landarex.core.ai;

public final class ServerDeadlines {
    public static final ServerDeadlines INSTANCE = new ServerDeadlines();
    public static final long SPEAK_MS = 5000;
    public static final long STEP_MS = 10000;
    public static final long TOOL_MS = 4000;
    public static final long UTTERANCE_MS = 15000;
    public static final long WAIT_LINE_MS = 1500;

    private ServerDeadlines() {
    }
}
