package dev.landarex.core.poll;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * One live ignition reading. Three states so that "no reading" is never
 * conflated with a genuine OFF.
 */
public enum IgnitionReading {
    /**
     * Keep UNKNOWN separate so a missing reading is never handled as NOT_ACTIVE.
     */
    ACTIVE,
    NOT_ACTIVE,

    /** "no data" (never {@link #NOT_ACTIVE}). */
    UNKNOWN;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
