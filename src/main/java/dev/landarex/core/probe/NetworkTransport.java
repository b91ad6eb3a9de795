package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Which of this device's networks the app has.
 *
 * [UNKNOWN] and [NONE] are separate values.
 */
public enum NetworkTransport {
    /**
     * UNKNOWN is the undetermined case, while NONE is a determined absence of any network.
     */
    UNKNOWN,
    NONE,
    CELLULAR,
    WIFI,
    ETHERNET,
    OTHER;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
