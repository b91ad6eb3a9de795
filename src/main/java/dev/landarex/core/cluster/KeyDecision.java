/*
 * Lists the five outcomes for a key: pass it on, consume it alone, or consume it together with a
 * toggle, learn or refuse step.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum KeyDecision {
    PASS,
    CONSUME,
    CONSUME_AND_TOGGLE,
    CONSUME_AND_LEARN,
    CONSUME_AND_REFUSE;

    private static final EnumEntries<KeyDecision> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<KeyDecision> getEntries() {
        return $ENTRIES;
    }
}
