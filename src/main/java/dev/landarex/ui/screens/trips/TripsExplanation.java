/*
 * Two-value choice, HISTORY or NOTICE, with its entries list cached once in declaration order.
 */
package dev.landarex.ui.screens.trips;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

enum TripsExplanation {
    HISTORY,
    NOTICE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
