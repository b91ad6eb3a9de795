/*
 * Three wake delays, each pairing a length in milliseconds with a display label that the getters
 * return unchanged.
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum WakeDelay {
    /**
     * 600000 is 10 × 60 × 1000 ms. The millis and the label are separate arguments, so changing
     * one does not update the other.
     */
    TEN_MINUTES(600000, "10 minutes"),
    THIRTY_MINUTES(1800000, "30 minutes"),
    TWO_HOURS(7200000, "2 hours");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final long millis;
    private final String label;

    WakeDelay(long millis, String label) {
        this.millis = millis;
        this.label = label;
    }

    public final long getMillis() {
        return this.millis;
    }

    public final String getLabel() {
        return this.label;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
