/*
 * Three charging statuses: COMPLETED, IN_PROGRESS and ABORTED. getEntries exposes them in
 * declaration order from one cached list.
 */
package dev.landarex.core.charging;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ChargingStatus {
    COMPLETED, IN_PROGRESS, ABORTED;

    public static EnumEntries<ChargingStatus> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
