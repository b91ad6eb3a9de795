package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The gist of a health figure, without colours; the host applies those.
 */
public enum HealthTone {
    /** As good as it can realistically get. */
    GOOD,

    /** In between. */
    FAIR,

    /** Rather bad. */
    POOR;

    /**
     * Declared best to worst; getEntries() keeps that order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
