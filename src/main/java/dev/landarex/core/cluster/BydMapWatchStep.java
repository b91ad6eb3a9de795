package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What the loop does after one poll with a map still up.
 */
public enum BydMapWatchStep { LOOK_AGAIN, CLOSE, GIVE_UP, STOP_TRYING, DONE; public static EnumEntries<BydMapWatchStep> getEntries() { return $ENTRIES; } private static final EnumEntries<BydMapWatchStep> $ENTRIES = EnumEntriesKt.enumEntries(values()); }
