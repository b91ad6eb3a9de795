/*
 * Lists four page states; getEntries returns them in declared order, built once from values().
 */
package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum VehiclePage {
    LOADING,
    WAITING,
    NO_DATA,
    BOARD;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
