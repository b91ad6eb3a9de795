/*
 * Names the three cases, an expired token or a clock that went back or lags the server, where a
 * token can't be judged offline.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Why only the server can settle a token's truth. */
public enum OnlineCheckReason {
    TOKEN_EXPIRED, CLOCK_WENT_BACK, CLOCK_BEHIND_SERVER;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
