package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * One observable step of detecting the map source, shown while it runs.
 */
public enum DetectionStep {
    PROBE_PACKAGES,
    BRING_UP_DATA_SOURCES,
    BIND_AND_OPEN,
    /**
     * DONE is declared last; reordering changes both ordinal() and the getEntries() order.
     */
    DONE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
