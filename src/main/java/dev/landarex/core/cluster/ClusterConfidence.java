package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * How much of an already-measured layout to believe: [STRONG] was read back and matched,
 * [WEAK] holds for one screen only, and [GUESS] is corroborated but never measured.
 */
public enum ClusterConfidence {
    /**
     * Declared from most to least measured, so the ordinal rises as belief falls.
     */
    STRONG, WEAK, GUESS;

    public static EnumEntries<ClusterConfidence> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
