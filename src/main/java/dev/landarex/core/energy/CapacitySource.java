package dev.landarex.core.energy;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Where the effective pack-capacity figure came from. Decision logic keys off this without string-matching
 * any label.
 */
public enum CapacitySource {
    /**
     * Declaration order fixes ordinal() and values() order, so reordering shifts both.
     */
    CONFIRMED_BY_USER,
    MODEL_DEFAULT,
    UNSET;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
