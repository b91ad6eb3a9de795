package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * What the window scale is grounded in: learned on this car, closed windows reading 0, closed
 * windows reading 100, or only assumed.
 */
public enum ScaleBasis {
    /**
     * The two middle entries match WindowScale's two scales. LEARNED and ASSUMED say the scale was
     * measured or merely taken for granted.
     */
    LEARNED,
    CLOSED_READS_0,
    CLOSED_READS_100,
    ASSUMED;

    private static final EnumEntries<ScaleBasis> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ScaleBasis> getEntries() {
        return $ENTRIES;
    }
}
