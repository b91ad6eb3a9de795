package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Why a voice open path was declined and the attempt fell through.
 */
public enum VoicePathFallback {
    ACTIVITY_NOT_SHOWN,
    MIC_SERVICE_REFUSED,
    PANEL_CLOSED_EARLY,
    HOST_LATE_ACCEPTED,
    HOST_NEVER_SHOWN,
    MOVED_TO_DEFAULT_DISPLAY,
    HOST_STEPPED_ASIDE;

    /**
     * One list shared by every getEntries call, built once from values() in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
