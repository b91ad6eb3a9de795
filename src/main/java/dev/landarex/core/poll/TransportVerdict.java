package dev.landarex.core.poll;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Where the fast-transport evaluation stands.
 *
 * [VALIDATING] an evaluation is running. [PROMOTED]/[DISABLED] both mean the
 * evaluation completed with a verdict.
 */
public enum TransportVerdict {
    /**
     * VALIDATING is the only state without a verdict.
     */
    VALIDATING,
    PROMOTED,
    DISABLED;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
