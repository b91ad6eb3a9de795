/*
 * Three plain constants, ASK, ASK_AGAIN_WITH_REASON and OPEN_APP_SETTINGS, with no attached data
 * or logic.
 */
package dev.landarex.core.trips;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PermissionRoute {
    ASK,
    ASK_AGAIN_WITH_REASON,
    OPEN_APP_SETTINGS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
