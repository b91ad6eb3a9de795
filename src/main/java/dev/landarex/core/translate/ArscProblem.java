/*
 * Eight plain problem constants with no attached data; getEntries returns the list built once from
 * values(), in declaration order with NOT_A_TABLE first.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ArscProblem {
    NOT_A_TABLE,
    NO_STRING_POOL,
    OUT_OF_BOUNDS,
    SHORT_HEADER,
    COUNT_TOO_LARGE,
    UNNAMED_TYPE,
    BAD_KEY,
    READER_FAILED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
