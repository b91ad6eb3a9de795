package dev.landarex.core.probe;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

public enum ShutdownEvidence {
    UPTIME_RESET,
    SCREEN_OFF,
    /**
     * BOTH records that the uptime-reset and screen-off signals were each seen.
     */
    BOTH;

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
