/*
 * Lists five grant outcomes. $ENTRIES builds the EnumEntries list once from values(), and
 * getEntries returns that same list on every call.
 */
package dev.landarex.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Outcome of a HUD grant attempt. */
public enum GrantState {
    GRANTED,
    NO_PERMISSION,
    WRITE_FAILED,
    RECONCILED_AWAY,
    NOT_ATTEMPTED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
