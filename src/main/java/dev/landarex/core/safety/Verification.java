package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Whether the car's own reads confirmed what was delivered.
 */
public enum Verification {
    /**
     * NO_EVIDENCE is neither outcome: no read settled the question either way.
     */
    NO_EVIDENCE,
    CONFIRMED,
    CONTRADICTED;

    private static final EnumEntries<Verification> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Verification> getEntries() {
        return $ENTRIES;
    }
}
