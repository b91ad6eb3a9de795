/*
 * Names twelve shapes for rendering an instant as bare keys; no formatting is attached to the
 * constants themselves.
 */
package dev.landarex.core.text;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The shapes an instant can be rendered in.
 */
public enum MomentStyle {
    TIME_OF_DAY,
    DAY_AND_TIME,
    DAY,
    RELATIVE_DAY,
    MONTH,
    SHORT_DATE,
    WEEKDAY_AND_DAY,
    SHORT_MONTH,
    SHORT_MONTH_AND_YEAR,
    SHORT_MONTH_THEN_YEAR,
    LONG_WEEKDAY_AND_DAY,
    WEEKDAY;

    /**
     * Cached once, so getEntries returns one shared list.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
