package dev.landarex.translate;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Why the car's text could not be read. */
public enum CarTextsFailure {
    /** No helper is reachable. */
    HELPER_UNAVAILABLE,
    /** The helper is too old to read the car's text. */
    HELPER_TOO_OLD,
    /** The read itself failed. */
    NOT_READ,
    /** The read found no text. */
    NOTHING_FOUND,
    /** The result is too large. */
    TOO_LARGE,
    /** The licence is not active. */
    NOT_LICENSED;

    /**
     * This is built once from values(), so entries follow declaration order. Reordering the
     * constants changes the order callers see.
     */
    private static final EnumEntries<CarTextsFailure> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CarTextsFailure> getEntries() {
        return $ENTRIES;
    }
}
