package dev.landarex.core.poll;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Where the value that was acted on came from.
 */
public enum ActingSource {
    /**
     * Declaration order is the order getEntries() and values() return.
     */
    POLL,
    READ_NOW,
    UNKNOWN_STALE,
    UNKNOWN_ABSENT;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
