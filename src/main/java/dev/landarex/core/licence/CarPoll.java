/*
 * Tells whether one poll of the car reads everything or only the licence data.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What one car poll carries. */
public enum CarPoll {
    FULL, LICENCE_ONLY;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
