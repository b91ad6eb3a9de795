/*
 * Three outcome labels; getEntries returns one read-only list of all constants, built once, in
 * declaration order.
 */
package dev.landarex.core.absence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum FamilySignature {
    FULL_LINK_ERROR_WITH_ALTERNATIVE_OK,
    HEALTHY,
    UNDECIDED;

    private static final EnumEntries<FamilySignature> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FamilySignature> getEntries() {
        return $ENTRIES;
    }
}
