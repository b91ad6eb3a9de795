package dev.landarex.core.derived;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What a lifetime figure counts: [SINCE_INSTALL] leaves out everything driven and charged before the
 * app was installed; [VEHICLE_LIFE] covers the whole life of the vehicle.
 */
public enum LifetimeScope {
    SINCE_INSTALL,
    VEHICLE_LIFE;

    /**
     * This list is built once when the class loads, and getEntries() returns the same list on
     * every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
