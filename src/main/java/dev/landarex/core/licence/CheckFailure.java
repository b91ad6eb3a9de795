/*
 * Names the four ways an online check can fail, covering network, rate limiting, server errors and
 * an unverified answer.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What made an online check fail this time. */
public enum CheckFailure {
    NO_INTERNET, RATE_LIMITED, SERVER_ERROR, ANSWER_NOT_VERIFIED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
