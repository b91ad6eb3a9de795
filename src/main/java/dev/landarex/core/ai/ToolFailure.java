/*
 * Seven reasons a tool call can fail, from no connection or timeout to unknown place, missing
 * position and bad argument, with FAILED last.
 */
package dev.landarex.core.ai;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ToolFailure {
    NO_CONNECTION,
    TIMEOUT,
    NOT_FOUND,
    UNKNOWN_PLACE,
    NO_POSITION,
    BAD_ARGUMENT,
    FAILED;

    private static final EnumEntries<ToolFailure> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ToolFailure> getEntries() {
        return $ENTRIES;
    }
}
