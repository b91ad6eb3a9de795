package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The mic path that last opened the microphone for a voice session.
 */
public enum VoiceMicPath {
    APP_OPEN,
    DIRECT,
    SESSION_ACTIVITY;

    /**
     * Built once from values(); getEntries hands back this same list on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
