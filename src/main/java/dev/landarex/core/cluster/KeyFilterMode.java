/*
 * Names the three modes of the key filter, inert, armed and learning, with one shared entries
 * list.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum KeyFilterMode {
    INERT,
    ARMED,
    LEARNING;

    private static final EnumEntries<KeyFilterMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<KeyFilterMode> getEntries() {
        return $ENTRIES;
    }
}
