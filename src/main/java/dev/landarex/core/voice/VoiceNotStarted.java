/*
 * Names each reason a voice command attempt can fail to start; getEntries returns one list of the
 * constants, built when the class loads.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * A reason the command path never started.
 */
public enum VoiceNotStarted {
    VOICE_OFF,
    MODEL_MISSING,
    MICROPHONE_UNAVAILABLE,
    SESSION_RUNNING,
    RECOGNIZER_FAILED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
