package dev.landarex.core.health;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Where the ADB daemon is accepting connections. */
public enum AdbPortScope {
    LOCALHOST,   // reachable only from the device itself
    NETWORK,     // also reachable from the network
    /**
     * UNKNOWN means the scope could not be determined; it is neither local nor network.
     */
    UNKNOWN;

    /**
     * $ENTRIES holds every constant in declaration order and is built once, when the class loads.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
