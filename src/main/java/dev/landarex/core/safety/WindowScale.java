package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * How a window's position read reads when the window is closed: {@link #ZERO_IS_CLOSED} when it
 * reads 0, {@link #HUNDRED_IS_CLOSED} when it reads 100.
 */
public enum WindowScale {
    /**
     * A raw position read means opposite things under the two scales, so it cannot be judged open
     * or closed without one.
     */
    ZERO_IS_CLOSED,
    HUNDRED_IS_CLOSED;

    private static final EnumEntries<WindowScale> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<WindowScale> getEntries() {
        return $ENTRIES;
    }
}
