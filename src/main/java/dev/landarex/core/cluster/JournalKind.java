/*
 * Lists the nine kinds of journal entry, from TRANSITION to NOTE; getEntries returns one list
 * built at class load, in declaration order.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum JournalKind {
    TRANSITION,
    DISPLAY,
    TRANSPORT,
    FAILURE,
    RECOVERY,
    FRAME,
    GEOMETRY,
    DASHBOARD,
    NOTE;

    private static final EnumEntries<JournalKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<JournalKind> getEntries() {
        return $ENTRIES;
    }
}
