package dev.landarex.core.helper;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** One route in the helper's self-test round trip. */
public enum SelfTestRoute {
    CONTEXT,
    SETTINGS_READ,
    APPOPS_READ,
    RESOLVE_ACTIVITY,
    VIRTUAL_DISPLAY;

    /**
     * Lists one constant per route, in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
