/*
 * Names the five moves a gate's latch can make, from keeping its current state to opening, locking
 * at once, or locking at the next park.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What to do with a gate's latch. */
public enum LatchStep {
    /** Leave it open. */
    STAY_OPEN,
    /** Stay shut. */
    STAY_LOCKED,
    /** Let it open. */
    OPEN,
    /** Shut it now. */
    LOCK_NOW,
    /** Lock when the car next parks. */
    LOCK_WHEN_PARKED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
