package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Why a command was blocked. */
public enum BlockReason {
    /** The live speed is unreadable. */
    SPEED_UNKNOWN,

    /** The live speed is too high. */
    TOO_FAST,

    /** Permitted only with a confirmation. */
    NEEDS_CONFIRMATION;

    /**
     * SPEED_UNKNOWN is kept apart from TOO_FAST, so an unreadable speed is never reported as a
     * speed.
     */
    private static final EnumEntries<BlockReason> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BlockReason> getEntries() {
        return $ENTRIES;
    }
}
