/*
 * Names three verdicts on a page, answering, hide or stopped; getEntries returns the list built at
 * load.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PageVerdict {
    ANSWERING,
    HIDE,
    STOPPED;

    private static final EnumEntries<PageVerdict> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PageVerdict> getEntries() {
        return $ENTRIES;
    }
}
