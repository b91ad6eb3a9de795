/*
 * Gives the stored VIN's standing, from read or provisional through verified to a mismatch or a
 * changed car.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Where the stored VIN stands. */
public enum VinState {
    READ_FROM_CAR,
    PROVISIONAL,
    VERIFIED,
    MISMATCH,
    CAR_CHANGED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
