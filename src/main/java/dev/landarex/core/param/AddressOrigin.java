/*
 * Tells whether an address is the built-in default or was taken from the car's catalogue.
 */
package dev.landarex.core.param;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Where an address came from. */
public enum AddressOrigin {
    COMPILED_DEFAULT, CAR_CATALOGUE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
