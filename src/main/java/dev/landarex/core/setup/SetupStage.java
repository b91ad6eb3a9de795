package dev.landarex.core.setup;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Where the setup check is. A stage, not a counter: progress is reported as where you are,
 * not how far.
 */
public enum SetupStage {
    /**
     * The entries follow declaration order, so reordering these changes the order getEntries lists
     * them in.
     */
    CONNECTING_TO_ADB,
    STARTING_HELPER,
    READING_CATALOGUE,
    MATCHING_ADDRESSES,
    SURVEYING_CAPABILITIES;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
