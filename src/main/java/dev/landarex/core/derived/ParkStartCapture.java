package dev.landarex.core.derived;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Where a parked drain's start State came from. The deltas are computed against whatever start was
 * captured, so this is what decides how much a figure is trusted — the recovered case is shaky by
 * construction.
 */
public enum ParkStartCapture {
    OBSERVED_SHUTDOWN,
    RECOVERED_FROM_BOOKMARK;

    /**
     * The entries list is built once from values() and shared by every getEntries() call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
