package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Why the window between the last tick before a gap and the first tick after it
 * is missing.
 */
public enum GapKind {
    /**
     * One value per gap; REBOOT, SUSPENDED and PROCESS_ABSENT each name a different cause.
     */
    NORMAL,
    REBOOT,
    SUSPENDED,
    PROCESS_ABSENT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
