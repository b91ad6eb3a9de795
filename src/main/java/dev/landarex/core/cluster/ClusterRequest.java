package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What a key press asks of the cluster: SEND puts the app onto the cluster, RECALL pulls it
 * off, and TOGGLE moves it to wherever it is not.
 */
public enum ClusterRequest { SEND, RECALL, TOGGLE; public static EnumEntries<ClusterRequest> getEntries() { return $ENTRIES; } private static final EnumEntries<ClusterRequest> $ENTRIES = EnumEntriesKt.enumEntries(values()); }
