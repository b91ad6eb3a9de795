package dev.landarex.core.text;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What a cash amount is paid per: nothing, or a kilowatt-hour. */
public enum CashPer {
    /**
     * NOTHING means the amount stands alone and is not priced per unit.
     */
    NOTHING,
    KWH;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
