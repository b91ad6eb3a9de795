package dev.landarex.core.present;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/** The vertical axis the view is currently charting. */
public enum ChartMetric {
    /**
     * Declaration order is the order getEntries() returns.
     */
    PER_100, KWH, COST,
    ;

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
