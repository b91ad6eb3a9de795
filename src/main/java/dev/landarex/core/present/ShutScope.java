package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * How much of the car must be closed: everything, or everything but the bonnet.
 */
public enum ShutScope {
    /**
     * ALL_BUT_BONNET ignores only the bonnet; every other opening still counts.
     */
    ALL,
    ALL_BUT_BONNET;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
