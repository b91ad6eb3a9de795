/*
 * Three-state flag for wireless ADB: ON, OFF, or UNKNOWN, with getEntries returning a list built
 * once from values().
 */
package dev.landarex.core.health;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Whether wireless ADB is enabled. */
public enum AdbWireless {
    ON,
    OFF,
    UNKNOWN;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
