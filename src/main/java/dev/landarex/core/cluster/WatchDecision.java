/*
 * Lists four choices of a watch: keep watching, relaunch on the cluster, or finish healthy or
 * lost.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum WatchDecision { KEEP_WATCHING, RELAUNCH_ON_CLUSTER, FINISH_HEALTHY, FINISH_LOST;
    private static final EnumEntries<WatchDecision> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static EnumEntries<WatchDecision> getEntries() { return $ENTRIES; }
}
