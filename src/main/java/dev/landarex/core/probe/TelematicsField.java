/*
 * Six field identifiers; getEntries and values() report them in declaration order, so reordering
 * the constants shifts every ordinal.
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TelematicsField {
    PUSH_STATE,
    BOOT_COUNT,
    CLOUD_REBOOT_NUM,
    CLOUD_REBOOT_REASON,
    CLOUD_APP_REG_STATUS,
    INIT_SERVICES;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
