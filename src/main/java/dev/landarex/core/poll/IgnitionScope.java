package dev.landarex.core.poll;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Which ignition scope a signal applies to.
 */
public enum IgnitionScope {
    /**
     * Only two scopes; a signal applies to either RUN or STOP.
     */
    RUN,
    STOP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
