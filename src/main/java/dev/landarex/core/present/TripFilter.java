package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Which trips are shown: all, drives only, or stops only.
 */
public enum TripFilter
{
    /**
     * Declaration order is the order getEntries() returns.
     */
    ALL,
    DRIVES_ONLY,
    STOPS_ONLY;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
