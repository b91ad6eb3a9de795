/*
 * Three choices, LAUNCH, REUSE and REPLACE, listed through getEntries from an EnumEntries list
 * built once from values().
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HelperDisposition {
    LAUNCH,
    REUSE,
    REPLACE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
