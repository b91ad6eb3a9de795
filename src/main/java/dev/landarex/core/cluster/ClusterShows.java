package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What the cluster is displaying right now. */
public enum ClusterShows { APP, DASHBOARD; public static EnumEntries<ClusterShows> getEntries() { return $ENTRIES; } private static final EnumEntries<ClusterShows> $ENTRIES = EnumEntriesKt.enumEntries(values()); }
