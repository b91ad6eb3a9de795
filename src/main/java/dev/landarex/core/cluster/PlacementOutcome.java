/*
 * Names three outcomes of a placement: dispatched, windowing unavailable or failed, with one
 * entries list in declaration order.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PlacementOutcome {
    DISPATCHED,
    WINDOWING_UNAVAILABLE,
    FAILED;

    private static final EnumEntries<PlacementOutcome> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PlacementOutcome> getEntries() {
        return $ENTRIES;
    }
}
