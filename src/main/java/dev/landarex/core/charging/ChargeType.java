/*
 * Two charge types, AC and DC, listed in that order by getEntries from an EnumEntries cached at
 * class load.
 */
package dev.landarex.core.charging;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ChargeType {
    AC, DC;

    public static EnumEntries<ChargeType> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
