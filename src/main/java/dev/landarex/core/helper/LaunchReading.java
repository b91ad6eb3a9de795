package dev.landarex.core.helper;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The outcome of a helper launch, as read from what the launch showed.
 */
public enum LaunchReading {

    /** The launch was not dispatched. */
    NOT_DISPATCHED,

    /** The helper came up. */
    CAME_UP,

    /** No signal showed whether the helper became ready. */
    NO_READINESS_SIGNAL,

    /** The helper answered, but late. */
    ANSWER_LATE;

    /**
     * ANSWER_LATE still means an answer arrived; NO_READINESS_SIGNAL means nothing showed either
     * way.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
