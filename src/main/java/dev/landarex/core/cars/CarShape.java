/*
 * Two-value enum, PRECISE and NEUTRAL, whose getEntries hands back one EnumEntries list built once
 * from values().
 */
package dev.landarex.core.cars;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum CarShape {
    PRECISE, NEUTRAL;

    public static EnumEntries<CarShape> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
