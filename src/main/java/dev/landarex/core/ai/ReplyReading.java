/*
 * How a reply was read: cancel, confirm or unclear; getEntries lists the three in that order.
 */
package dev.landarex.core.ai;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ReplyReading {
    CANCEL,
    CONFIRM,
    UNCLEAR;

    private static final EnumEntries<ReplyReading> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ReplyReading> getEntries() {
        return $ENTRIES;
    }
}
