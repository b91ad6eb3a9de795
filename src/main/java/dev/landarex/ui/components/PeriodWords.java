package dev.landarex.ui.components;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * How period labels describe the selection: [RANGE] spells out the dates, [CALENDAR] names the
 * calendar window.
 */
public enum PeriodWords {
    RANGE,
    CALENDAR;

    /**
     * Cached once; getEntries() always returns this list, RANGE then CALENDAR.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
