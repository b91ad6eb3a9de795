package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Which trips are shown by origin: all, recorded by this app, or imported.
 */
public enum TripSourceFilter
{
    /**
     * Declaration order is the order getEntries() returns.
     */
    ALL,
    RECORDED      ,
    IMPORTED      ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
