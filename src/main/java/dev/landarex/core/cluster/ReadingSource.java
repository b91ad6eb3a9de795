package dev.landarex.core.cluster;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Only two sources; getEntries yields FAST before POLL.
 */
public enum ReadingSource {
    FAST,
    POLL;

    private static final EnumEntries<ReadingSource> $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries<ReadingSource> getEntries() {
        return $ENTRIES;
    }
}
