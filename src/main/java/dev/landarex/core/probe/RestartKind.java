/*
 * Three restart outcomes, including UNDETERMINED, which getEntries returns from an EnumEntries
 * list built once from values().
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * How the process restarted.
 */
public enum RestartKind {
    COLD_BOOT,
    QUICK_RESUME,
    UNDETERMINED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
