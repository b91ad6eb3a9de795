package dev.landarex.core.support;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** How sending a support report ended. */
public enum SupportOutcome {
    /** The report was sent. */
    SENT,
    /** No connection to send it over. */
    NO_CONNECTION,
    /** Too large to send. */
    TOO_LARGE,
    /** The server throttled the sender. */
    RATE_LIMITED,
    /** Reached the server and was refused, or failed otherwise. */
    SERVER_ERROR;

    /**
     * Only SENT means success. The other four each name why sending ended without it.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
