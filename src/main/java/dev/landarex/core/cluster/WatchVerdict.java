/*
 * Names four verdicts of a watch, HEALTHY, LOST, MODE_LOST and UNKNOWN, with one shared entries
 * list.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum WatchVerdict { HEALTHY, LOST, MODE_LOST, UNKNOWN;
    private static final EnumEntries<WatchVerdict> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static EnumEntries<WatchVerdict> getEntries() { return $ENTRIES; }
}
