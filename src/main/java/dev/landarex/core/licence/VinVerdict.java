/*
 * Gives the outcome of checking a VIN: valid, failing its check digit, not a VIN at all, or empty.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** How a VIN checks out. */
public enum VinVerdict {
    VALID, CHECK_DIGIT_FAILS, NOT_A_VIN, EMPTY;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
