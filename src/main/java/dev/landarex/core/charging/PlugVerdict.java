/*
 * Plug verdict enum, with getEntries returning a list cached once at class load.
 */
package dev.landarex.core.charging;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Whether the charge cable is inserted.
 */
public enum PlugVerdict {
    /**
     * UNKNOWN is a third answer beside the two plug states, so a verdict cannot be read as a plain
     * boolean.
     */
    INSERTED, NOT_INSERTED, UNKNOWN;

    public static EnumEntries<PlugVerdict> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
