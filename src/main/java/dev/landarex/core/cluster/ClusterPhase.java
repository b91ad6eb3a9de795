package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Per-package projection lifecycle.
 */
public enum ClusterPhase { OFF, STARTING, PROJECTING, STOPPING; public static EnumEntries<ClusterPhase> getEntries() { return $ENTRIES; } private static final EnumEntries<ClusterPhase> $ENTRIES = EnumEntriesKt.enumEntries(values()); }
