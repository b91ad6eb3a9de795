/*
 * Sorts commands into thirteen families; windows get two, WINDOW_COMMAND and WINDOW_POSITION,
 * matching the separate command and position keys that each Door value carries.
 */
package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** The family a command belongs to. */
public enum CommandFamily {
    CLIMATE,
    SEAT,
    CABIN_LIGHT,
    AMBIENT_LIGHT,
    EXTERIOR_LIGHT,
    WINDOW_COMMAND,
    WINDOW_POSITION,
    SUNROOF,
    SUNSHADE,
    DOOR_LOCK,
    FRONT_TRUNK,
    TAILGATE,
    MIRRORS;

    private static final EnumEntries<CommandFamily> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CommandFamily> getEntries() {
        return $ENTRIES;
    }
}
