/*
 * Six topic constants, HEALTH through INSULATION; getEntries returns one shared list built once
 * from values(), in declaration order.
 */
package dev.landarex.ui.screens;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The guide-overlay topics. */
enum InfoTopic {
    HEALTH,
    TEMPERATURE,
    CELLS,
    AUX,
    PARKED,
    INSULATION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
