package dev.landarex.core.capability;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Only PRESENT and ABSENT mean the authoritative indicator settled the question; the other two
 * leave it open.
 */
public enum Finding {
    /** The authoritative indicator proves the feature is present. */
    PRESENT,
    /** The authoritative indicator proves the feature is absent. */
    ABSENT,
    /** The authoritative indicator answered, but did not settle the question. */
    NO_ANSWER,
    /** The authoritative indicator gave nothing usable. */
    INCONCLUSIVE;

    private static final EnumEntries<Finding> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Finding> getEntries() {
        return $ENTRIES;
    }
}
