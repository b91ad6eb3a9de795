/*
 * Five send failures, from NO_ANSWER to MALFORMED. getEntries yields them in declaration order
 * from a list built once from values().
 */
package dev.landarex.core.carstatus;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SendFailure {
    NO_ANSWER, SERVER_ERROR, RATE_LIMITED, TOKEN_REFUSED, MALFORMED;

    public static EnumEntries<SendFailure> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
