package dev.landarex.ui.screens.trips;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * getEntries lists both cases in declaration order.
 */
enum TripsExplanation {
    HISTORY,
    NOTICE;

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
