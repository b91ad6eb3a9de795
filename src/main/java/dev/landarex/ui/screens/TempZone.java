package dev.landarex.ui.screens;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The four zones a temperature reading falls into, from cold to hot. */
enum TempZone {
    /**
     * Ordinals rise with temperature, so ordinal comparisons order zones cold to hot.
     */
    COLD,
    OPTIMAL,
    WARM,
    HOT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
