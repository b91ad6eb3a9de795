package dev.landarex.core.present;

import kotlin.ResultKt;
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

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
