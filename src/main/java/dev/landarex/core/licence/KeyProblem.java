/*
 * Names what can be wrong with a typed licence key: empty, wrong length, unknown prefix, a bad
 * character, or a failed checksum.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What is wrong with an entered licence key. */
public enum KeyProblem {
    EMPTY,
    WRONG_LENGTH,
    UNKNOWN_PREFIX,
    /** A character outside the key alphabet. */
    NOT_A_KEY_SYMBOL,
    /** The checksum does not match. */
    CHECKSUM_MISMATCH;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
