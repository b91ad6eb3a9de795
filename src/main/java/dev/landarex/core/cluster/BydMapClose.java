package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * How an attempt to close one map panel came back.
 */
public enum BydMapClose { PULSE, ALONE, OURS, NOT_FOUGHT; public static EnumEntries<BydMapClose> getEntries() { return $ENTRIES; } private static final EnumEntries<BydMapClose> $ENTRIES = EnumEntriesKt.enumEntries(values()); }
