package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The vertical axis the view is currently charting. */
public enum ChartMetric {
    /**
     * Declaration order is the order getEntries() returns.
     */
    PER_100, KWH, COST,
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
