/*
 * Offers two history spans, WEEK at 7 days and MONTH at 30. getDays returns the count, and
 * getEntries returns a Kotlin EnumEntries list built once from values().
 */
package dev.landarex.ui;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** A span of history, measured in days. */
public enum DrainWindow {
    WEEK(7),
    /**
     * Always 30 days, whatever the length of the current calendar month.
     */
    MONTH(30);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int days;

    DrainWindow(int days) {
        this.days = days;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getDays() {
        return days;
    }
}
