/*
 * Five plain constants with no attached data; getEntries returns them in declaration order, with
 * ALREADY_IMPORTED first.
 */
package dev.landarex.core.trips;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SkipReason {
    ALREADY_IMPORTED,
    TOMBSTONED,
    TOO_SHORT,
    DELETED_BY_CAR,
    BELOW_WATERMARK;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
