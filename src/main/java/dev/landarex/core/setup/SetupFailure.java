package dev.landarex.core.setup;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Why setup could not finish. Named, so a caller can read the reason instead of
 * parsing a sentence.
 */
public enum SetupFailure {
    NO_ADB,
    NO_HELPER,
    NO_CATALOGUE,
    PROBES_INCONCLUSIVE;

    /**
     * Built once from values(), so every getEntries call returns this same field.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
