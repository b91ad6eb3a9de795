package dev.landarex.core.cluster;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Per-package projection lifecycle.
 */
public enum ClusterPhase { OFF, STARTING, PROJECTING, STOPPING; public static EnumEntries<ClusterPhase> getEntries() { return $ENTRIES; } private static final EnumEntries<ClusterPhase> $ENTRIES = ResultKt.enumEntries(values()); }
