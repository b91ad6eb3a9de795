/*
 * Two kinds of failed download, DAMAGED and DID_NOT_FINISH, with their entries cached in
 * declaration order.
 */
package dev.landarex.update;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum DownloadProblem {
    DAMAGED,
    DID_NOT_FINISH;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
