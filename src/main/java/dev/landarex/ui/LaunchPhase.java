/*
 * Four launch phases in declaration order; getEntries() returns one entries list, built once from
 * values() when the enum loads.
 */
package dev.landarex.ui;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Progress of a launch. */
public enum LaunchPhase {
    READY, SAVING, IMPORTING, DONE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
