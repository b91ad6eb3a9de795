/*
 * Three plain outcome constants, LISTED, DENIED and MISSING, with no attached data; getEntries
 * lists them in that order.
 */
package dev.landarex.core.trips;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum DirectoryListing {
    LISTED,
    DENIED,
    MISSING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
