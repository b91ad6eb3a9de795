/*
 * Lists the surfaces that can hold the command panel window, with NONE meaning no surface does;
 * getEntries returns one list built at class load.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Which surface holds the command panel's window.
 */
public enum VoicePanelHost {
    IN_APP,
    SESSION_ACTIVITY,
    KEY_SERVICE_WINDOW,
    NONE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
