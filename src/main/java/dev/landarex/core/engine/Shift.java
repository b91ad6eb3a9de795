package dev.landarex.core.engine;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Gear-shift suggestion: none, shift up, or shift down. */
public enum Shift {
    /**
     * NONE is declared first, so it holds ordinal zero.
     */
    NONE,
    UP,
    DOWN;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
