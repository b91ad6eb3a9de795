/*
 * Enumerates the five causes a process start can be put down to, each carrying a fixed phrase for
 * the log; UNATTRIBUTED is the case where nothing explained the start.
 */
package dev.landarex.core.start;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Why the process is starting.
 *
 * @property label what the log reads.
 */
public enum StartSignal {
    COLD_BOOT("the head unit finished booting"),
    APP_UPDATED("this app was updated"),
    SYSTEM_BOUND_SERVICE("the system bound a service the owner had enabled"),
    OPENED_BY_HAND("opened by hand"),
    UNATTRIBUTED("nothing said what started it");

    /**
     * Built once from values(), so getEntries hands back the same shared list in declaration
     * order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;

    StartSignal(String label) { this.label = label; }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return label;
    }
}
