/*
 * Three kinds of place match, exact, inflected or misheard, in declaration order, which getEntries
 * also follows.
 */
package dev.landarex.core.ai;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PlaceMatchKind {
    EXACT,
    INFLECTED,
    MISHEARD;

    private static final EnumEntries<PlaceMatchKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PlaceMatchKind> getEntries() {
        return $ENTRIES;
    }
}
