/*
 * Names the four verdicts on freeform support; getEntries returns one shared list built from
 * values(), in declaration order.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum FreeformVerdict {
    UNKNOWN,
    ACTIVE,
    NEEDS_RESTART,
    PERMANENTLY_IGNORED;

    private static final EnumEntries<FreeformVerdict> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FreeformVerdict> getEntries() {
        return $ENTRIES;
    }
}
