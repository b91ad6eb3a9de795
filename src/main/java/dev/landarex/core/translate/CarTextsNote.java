/*
 * Six plain outcome constants with no attached data; getEntries returns them in declaration order,
 * with READ first and UNREADABLE last.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum CarTextsNote {
    READ,
    PARTLY_READ,
    NO_APK,
    NO_TABLE,
    TABLE_TOO_LARGE,
    UNREADABLE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
