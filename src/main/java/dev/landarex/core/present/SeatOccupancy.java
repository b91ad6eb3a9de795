package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Resolved per-seat occupancy. [UNKNOWN] is a first-class outcome (never assume free). */
public enum SeatOccupancy {
    /**
     * UNKNOWN must not be read as FREE.
     */
    FREE,
    OCCUPIED,
    UNKNOWN,
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
