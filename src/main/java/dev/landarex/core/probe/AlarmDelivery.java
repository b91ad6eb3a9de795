/*
 * Two constants, FIRED and NOTICED_OVERDUE; getEntries returns one EnumEntries list built once
 * from values().
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AlarmDelivery {
    FIRED,
    NOTICED_OVERDUE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
