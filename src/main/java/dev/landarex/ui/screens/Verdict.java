package dev.landarex.ui.screens;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** A graded verdict on a reading, from best to worst. */
enum Verdict {
    /**
     * Ordinal rises as the verdict worsens; reordering changes that ranking.
     */
    EXCELLENT,
    GOOD,
    WATCH,
    BAD;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
