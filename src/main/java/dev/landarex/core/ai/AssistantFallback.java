/*
 * Nine reasons for the fallback, each carrying a short lowercase code. They range from missing
 * audio or nothing heard, through brain timeout, failure or invalid output, to server failures and
 * the server's day limit.
 */
package dev.landarex.core.ai;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AssistantFallback {
    NO_AUDIO("no audio"),
    NOTHING_HEARD("nothing heard"),
    BRAIN_TIMEOUT("brain timeout"),
    BRAIN_FAILED("brain failed"),
    INVALID_OUTPUT("invalid output"),
    TOO_MANY_CALLS("too many tool calls"),
    UTTERANCE_TIMEOUT("utterance timeout"),
    SERVER("server failed"),
    SERVER_CAP("server day limit");

    private static final EnumEntries<AssistantFallback> entries = EnumEntriesKt.enumEntries(values());
    /**
     * Readable text such as "server day limit" for SERVER_CAP, not the constant name.
     */
    private final String code;

    AssistantFallback(String code) {
        this.code = code;
    }

    public static EnumEntries<AssistantFallback> getEntries() {
        return entries;
    }

    public final String getCode() {
        return this.code;
    }
}
