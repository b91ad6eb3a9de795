package dev.landarex.core.poll;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * One comparator's verdict for a single fast-path-vs-slow-path pair.
 * [MATCH]    fast value == slow value.
 * [MISMATCH] both paths answered, but disagreed.
 * [FAST_ANSWERED_NOTHING] the fast path came back empty -> no verdict either way.
 */
public enum ComparisonResult {
    /**
     * Only MATCH and MISMATCH are verdicts; FAST_ANSWERED_NOTHING counts toward neither.
     */
    MATCH,
    MISMATCH,
    FAST_ANSWERED_NOTHING;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
