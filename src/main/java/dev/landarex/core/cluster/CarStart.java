package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Whether the car has started or is parked.
 */
public enum CarStart { STARTED, PARKED; public static EnumEntries<CarStart> getEntries() { return $ENTRIES; } private static final EnumEntries<CarStart> $ENTRIES = EnumEntriesKt.enumEntries(values()); }
