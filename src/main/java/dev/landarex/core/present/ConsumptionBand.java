package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The band a segment's actual consumption falls in, carrying no colour so a view can apply its own theme.
 */
public enum ConsumptionBand {
    /**
     * UNKNOWN means no judgement was possible, not typical.
     */
    LOW,
    TYPICAL,
    HIGH,
    UNKNOWN;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
