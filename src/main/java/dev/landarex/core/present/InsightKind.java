package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The kinds of insight the advice card can state about consumption.
 */
public enum InsightKind {
    /**
     * NONE means no insight is stated.
     */
    COLD_AGAINST_WARM,
    LATELY_LOWER,
    LATELY_AS_USUAL,
    LATELY_HIGHER,
    NONE;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
