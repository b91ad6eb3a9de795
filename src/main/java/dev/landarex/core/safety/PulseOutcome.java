/*
 * Reports one pulse's outcome as one of four values; NOT_REACHED shares its name with the
 * ReadBackStatus code -1.
 */
package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** What one pulse did. */
public enum PulseOutcome {
    DONE,
    ALREADY_SET,
    NOT_READ,
    NOT_REACHED;

    private static final EnumEntries<PulseOutcome> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PulseOutcome> getEntries() {
        return $ENTRIES;
    }
}
