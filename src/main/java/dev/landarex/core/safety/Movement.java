package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * A read-back verdict on whether a regulator moved.
 */
public enum Movement {
    MOVED,
    NOT_MOVED,
    UNKNOWN;

    /**
     * Three verdicts, so an unsettled read-back stays UNKNOWN instead of counting as NOT_MOVED.
     */
    private static final EnumEntries<Movement> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Movement> getEntries() {
        return $ENTRIES;
    }
}
