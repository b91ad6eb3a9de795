package dev.landarex.ui;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * A time window for state-of-charge history, as a length in milliseconds.
 */
public enum SocWindow {
    /**
     * 24 h × 3,600,000 ms = 86,400,000 ms; WEEK is 7 × that = 604,800,000 ms.
     */
    DAY(86400000L),
    WEEK(604800000L);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Milliseconds; values exceed int range for longer windows, hence long.
     */
    private final long millis;

    SocWindow(long millis) {
        this.millis = millis;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final long getMillis() {
        return millis;
    }
}
