/*
 * Four harvest outcomes in declaration order; getEntries returns a single EnumEntries list created
 * once when the class loads.
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HarvestRoute {
    DIRECT_IN_PROCESS,
    IN_PROCESS_AFTER_EXEMPTION,
    REFUSED_IN_PROCESS,
    CLASSES_ABSENT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
