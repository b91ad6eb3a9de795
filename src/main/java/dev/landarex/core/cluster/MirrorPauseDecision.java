/*
 * Lists the choices for a mirror: stay, pause, resume, or give up and tear down; the entries keep
 * declaration order.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum MirrorPauseDecision {
    STAY,
    PAUSE,
    RESUME,
    GIVE_UP_AND_TEAR_DOWN;

    private static final EnumEntries<MirrorPauseDecision> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<MirrorPauseDecision> getEntries() {
        return $ENTRIES;
    }
}
