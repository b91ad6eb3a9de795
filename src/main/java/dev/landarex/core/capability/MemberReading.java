package dev.landarex.core.capability;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Outcome for one member's read; only HEALTHY means a plausible value came back.
 */
public enum MemberReading {
    /** Read and returned a plausible value. */
    HEALTHY,
    /** The read of this member failed on the link. */
    LINK_ERROR,
    /** The evidence cannot be trusted for this member. */
    INCONCLUSIVE;

    private static final EnumEntries<MemberReading> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<MemberReading> getEntries() {
        return $ENTRIES;
    }
}
