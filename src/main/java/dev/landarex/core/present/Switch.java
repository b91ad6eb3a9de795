/*
 * Lists three switch-reading states as constants, with all of them exposed through one entries
 * list built once when the class loads.
 */
package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Three-state switch reading.
 */
public enum Switch {
    ON,
    OFF,
    NOT_ON,
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
