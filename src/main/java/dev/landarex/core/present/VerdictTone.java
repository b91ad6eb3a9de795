/*
 * Lists five tone values; getEntries returns them in declared order, built once from values().
 */
package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum VerdictTone {
    IDLE,
    WORKING,
    ACTIVE,
    UNAVAILABLE,
    FAILED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
