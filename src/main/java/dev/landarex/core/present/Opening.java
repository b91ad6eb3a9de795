package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The displayed state of a single body opening (door, window, bonnet, boot).
 * [MOVING] counts as open, and [UNKNOWN] never collapses to closed.
 */
public enum Opening {
    /** Manifestly closed. */
    CLOSED,

    /** Manifestly open. */
    OPEN,

    /** Still moving; counts as open. */
    MOVING,

    /** No confirmed state. */
    UNKNOWN,
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * A false result does not mean closed: UNKNOWN also returns false here.
     */
    public final boolean isOpen() {
        return this == OPEN || this == MOVING;
    }




}
