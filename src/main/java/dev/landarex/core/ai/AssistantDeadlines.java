/*
 * Assistant limits held as constants on a single instance, all in milliseconds except MAX_CALLS.
 */
package dev.landarex.core.ai;

public final class AssistantDeadlines {
    public static final long FIRST_OUTPUT_MS = 3000;
    public static final AssistantDeadlines INSTANCE = new AssistantDeadlines();
    /**
     * A count, not a duration.
     */
    public static final int MAX_CALLS = 3;
    public static final long ONE_MOMENT_MS = 1200;
    public static final long RECOGNITION_MS = 2000;
    public static final long TOOL_MS = 4000;
    public static final long UTTERANCE_MS = 12000;

    private AssistantDeadlines() {
    }
}
