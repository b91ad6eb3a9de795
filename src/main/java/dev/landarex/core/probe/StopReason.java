/*
 * RUNNING plus three stop values; getEntries returns the EnumEntries list made from values() when
 * the class loads.
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum StopReason {
    RUNNING,
    BUDGET_EXHAUSTED,
    STOPPED_BY_USER,
    SERVICE_DESTROYED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
