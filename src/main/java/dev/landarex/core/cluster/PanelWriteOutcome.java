/*
 * Names four outcomes of a panel write: acted on, inert, rejected or unknown; getEntries shares
 * one list built at load.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PanelWriteOutcome {
    ACTED_ON,
    INERT,
    REJECTED,
    UNKNOWN;

    private static final EnumEntries<PanelWriteOutcome> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PanelWriteOutcome> getEntries() {
        return $ENTRIES;
    }
}
