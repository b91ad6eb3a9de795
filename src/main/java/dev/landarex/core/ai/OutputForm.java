/*
 * Five forms an output can take, saying, calling, proposing, acting or remembering, listed in that
 * order by getEntries.
 */
package dev.landarex.core.ai;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum OutputForm {
    SAY,
    CALL,
    PROPOSE,
    ACT,
    REMEMBER;

    private static final EnumEntries<OutputForm> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<OutputForm> getEntries() {
        return $ENTRIES;
    }
}
