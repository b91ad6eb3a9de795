package dev.landarex.core.cluster;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * getEntries lists the four decisions in declaration order, STAY first.
 */
public enum MirrorPauseDecision {
    STAY,
    PAUSE,
    RESUME,
    GIVE_UP_AND_TEAR_DOWN;

    private static final EnumEntries<MirrorPauseDecision> $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries<MirrorPauseDecision> getEntries() {
        return $ENTRIES;
    }
}
