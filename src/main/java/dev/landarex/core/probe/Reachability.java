package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Whether an outbound request completed.
 *
 * NOT_TESTED is not the same as FAILED: one means nothing was asked, the other
 * that the request did not get through.
 */
public enum Reachability {
    NOT_TESTED,
    /**
     * OK only when a request was actually made and completed.
     */
    OK,
    FAILED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
