package dev.landarex.core.helper;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Why starting the helper failed.
 */
public enum HelperStartFailure {

    /** The ADB channel is down, so the start was never attempted. */
    ADB_CHANNEL_UNREACHABLE,

    /** The kill of a stale helper could not be dispatched, so nothing was started. */
    KILL_NOT_DISPATCHED,

    /** A stale helper survived the kill attempts, so nothing was started. */
    STALE_HELPER_WOULD_NOT_DIE,

    /** The spawn command could not be dispatched. */
    SPAWN_NOT_DISPATCHED,

    /**
     * These last two follow a spawn that was dispatched: either no answer came at all, or the
     * answer carried the wrong identity.
     */
    SPAWNED_BUT_NEVER_ANSWERED,
    SPAWNED_WITH_WRONG_IDENTITY;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
