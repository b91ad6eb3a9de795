/*
 * Names the subject of a gate check: seven opening, unlocking or folding actions first, then
 * CLOSE_OR_STOP and LOCK_DOORS, and UNGATED last.
 */
package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The subject the gate is told about.
 */
public enum GateSubject {
    OPEN_SIDE_WINDOW,
    OPEN_SUNROOF,
    UNLOCK_DOORS,
    OPEN_FRONT_TRUNK,
    OPEN_TAILGATE,
    OPEN_SUNSHADE,
    FOLD_MIRRORS,
    CLOSE_OR_STOP,
    LOCK_DOORS,
    UNGATED;

    private static final EnumEntries<GateSubject> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<GateSubject> getEntries() {
        return $ENTRIES;
    }
}
