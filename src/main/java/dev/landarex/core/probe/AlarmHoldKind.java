package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What became of a scheduled wake alarm.
 *
 * [HELD] and [DROPPED] are kept apart rather than collapsed into one outcome.
 */
public enum AlarmHoldKind {
    NONE_SCHEDULED,
    HELD,
    DROPPED,
    /**
     * UNKNOWN is its own value, so an undetermined outcome is never reported as HELD or DROPPED.
     */
    UNKNOWN;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
