/*
 * Lists the gestures that can open a command session; getEntries returns one list of them, built
 * when the class loads.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The gesture that opened a command session.
 */
public enum VoicePress {
    WHEEL,
    SCREEN,
    ASSIST,
    WAKE,
    DEBUG;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
