package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The at-a-glance body card's verdict.
 *
 * [NOT_REPORTED]: nothing seen yet, so the card never falsely reassures "all shut".
 */
public enum BodySummary {
    /**
     * Only NOT_REPORTED means no data; never map it to ALL_SHUT.
     */
    SOMETHING_OPEN,
    ALL_SHUT,
    NOT_REPORTED;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
