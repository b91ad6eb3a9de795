/*
 * Six health badges run from OK, through the ADB and helper problem states, to UNKNOWN. getEntries
 * returns them from a list cached at class load.
 */
package dev.landarex.core.carstatus;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HealthBadge {
    OK, ADB_OFF_NEEDS_REENABLE, HELPER_DOWN, REBOOT_WILL_DROP_ADB, ADB_EXPOSED_ON_NETWORK, UNKNOWN;

    public static EnumEntries<HealthBadge> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
