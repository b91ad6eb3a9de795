/*
 * Names two sources of a reading, FAST and POLL; getEntries returns a list built once.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ReadingSource {
    FAST,
    POLL;

    private static final EnumEntries<ReadingSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ReadingSource> getEntries() {
        return $ENTRIES;
    }
}
