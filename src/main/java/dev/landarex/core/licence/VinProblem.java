/*
 * Lists the format faults that reject a VIN before any lookup: empty, wrong length, a forbidden
 * letter, or a non-alphanumeric character.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Why a VIN can be rejected before anyone is asked. */
public enum VinProblem {
    EMPTY, TOO_SHORT, TOO_LONG,
    /** I, O and Q never appear on a real VIN. */
    LETTER_I_O_OR_Q,
    NOT_A_LETTER_OR_DIGIT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
