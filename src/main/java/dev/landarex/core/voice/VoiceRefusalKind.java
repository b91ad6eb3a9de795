/*
 * Categorises why a voice request was refused, from range and number problems to presence states
 * and a switched-off command; getEntries returns one list built at class load.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The category of a voice refusal the reply reflects. */
public enum VoiceRefusalKind {
    OUT_OF_RANGE,
    NEEDS_NUMBER,
    UNAVAILABLE,
    NOT_SUPPORTED,
    NEVER,
    NOT_YET,
    PRESENCE_ABSENT,
    PRESENCE_UNKNOWN,
    COMMAND_OFF;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
