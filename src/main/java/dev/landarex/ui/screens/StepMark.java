package dev.landarex.ui.screens;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The stepper cells' marks: the live cell, the completed cells, and the two dim states for
 * "already seen" and "still ahead".
 */
enum StepMark {
    CURRENT,
    DONE,
    VISITED,
    UPCOMING;

    /**
     * Cached once; entries follow declaration order, CURRENT through UPCOMING.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
