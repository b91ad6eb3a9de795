/*
 * Two channels, PRIMARY and ALTERNATIVE, listed by getEntries from an EnumEntries built once at
 * class load.
 */
package dev.landarex.core.channel;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum Channel {
    PRIMARY, ALTERNATIVE;

    public static EnumEntries<Channel> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
