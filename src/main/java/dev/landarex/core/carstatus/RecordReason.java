/*
 * Four record reasons: FIRST, INTERVAL, CHARGING_CHANGED and PARKED. getEntries exposes them in
 * declaration order from one cached list.
 */
package dev.landarex.core.carstatus;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum RecordReason {
    FIRST, INTERVAL, CHARGING_CHANGED, PARKED;

    public static EnumEntries<RecordReason> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
