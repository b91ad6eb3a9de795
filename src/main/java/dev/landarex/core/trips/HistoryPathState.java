/*
 * Five states, split into two groups by isBlind: NOT_PERMITTED and UNREADABLE are blind, and the
 * other three are answered, because isAnswered is defined as the negation of isBlind.
 */
package dev.landarex.core.trips;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HistoryPathState {
    NOT_PERMITTED,
    UNREADABLE,
    NO_DIRECTORY,
    NO_DATABASE,
    FOUND;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final boolean isAnswered() {
        return !isBlind();
    }

    /**
     * A constant added to this enum counts as answered unless it is also named in this check.
     */
    public final boolean isBlind() {
        return this == NOT_PERMITTED || this == UNREADABLE;
    }
}
