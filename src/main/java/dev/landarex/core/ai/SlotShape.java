/*
 * Six slot shapes, NONE first, then compound, setpoint, fan and the two window directions,
 * returned in that order by getEntries.
 */
package dev.landarex.core.ai;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SlotShape {
    NONE,
    COMPOUND,
    SETPOINT,
    FAN,
    WINDOWS_CLOSE,
    WINDOWS_OPEN;

    private static final EnumEntries<SlotShape> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SlotShape> getEntries() {
        return $ENTRIES;
    }
}
