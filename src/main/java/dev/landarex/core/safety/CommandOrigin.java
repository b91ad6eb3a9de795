package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Where a command came from: the user, or the app on its own.
 */
public enum CommandOrigin {
    /**
     * There are exactly two origins, so every command is one or the other.
     */
    USER,
    AUTONOMOUS;

    private static final EnumEntries<CommandOrigin> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CommandOrigin> getEntries() {
        return $ENTRIES;
    }
}
