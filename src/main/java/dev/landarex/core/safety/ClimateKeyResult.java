/*
 * Lists the six outcomes one climate key write can report: DONE, ALREADY_SET, and four NOT_
 * results.
 */
package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * What one climate key write did.
 */
public enum ClimateKeyResult {
    DONE,
    ALREADY_SET,
    NOT_AVAILABLE,
    NOT_READ,
    NOT_CHANGED,
    NOT_SUPPORTED;

    private static final EnumEntries<ClimateKeyResult> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ClimateKeyResult> getEntries() {
        return $ENTRIES;
    }
}
