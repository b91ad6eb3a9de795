/*
 * Four plain verdict constants with no data or behaviour beyond getEntries, which lists them in
 * declaration order.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HarvestVerdict {
    LABEL,
    NOISE,
    PERSONAL,
    VALUE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
