package dev.landarex.core.trips;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Reasons for skipping; getEntries keeps this declaration order.
 */
public enum SkipReason {
    ALREADY_IMPORTED,
    TOMBSTONED,
    TOO_SHORT,
    DELETED_BY_CAR,
    BELOW_WATERMARK;

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
