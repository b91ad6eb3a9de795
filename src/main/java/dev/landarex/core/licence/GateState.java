/*
 * Gives one gate's state: open, locked, or open only until the car parks.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What one gate says right now. */
public enum GateState {
    /**
     * Open with no condition attached.
     */
    OPEN,
    /** Shut tight. */
    LOCKED,
    /** Held open, but only until the car parks. */
    OPEN_UNTIL_PARKED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
