package dev.landarex.core.poll;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What the car is doing, as far as polling is concerned.
 */
public enum PollState {
    /**
     * The order of declaration is the order getEntries() returns.
     */
    DRIVING,
    CHARGING,
    PARKED_IGNITION_ON,
    IDLE,
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
