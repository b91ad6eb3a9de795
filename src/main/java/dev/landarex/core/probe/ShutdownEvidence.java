/*
 * Three constants, with BOTH a separate value beside UPTIME_RESET and SCREEN_OFF; getEntries
 * returns a list built once.
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ShutdownEvidence {
    UPTIME_RESET,
    SCREEN_OFF,
    BOTH;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
