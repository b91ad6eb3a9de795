package dev.landarex.core.derived;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Direction of the most recent drives' consumption against the rest. */
public enum ConsumptionTrend {
    /**
     * IMPROVING is declared first, so it has ordinal zero and leads values().
     */
    IMPROVING,
    FLAT,
    WORSENING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
