/*
 * Names three ways to follow the licence: keep, dashboard without the map, or give back; the
 * entries list is built once.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum LicenceFollow {
    KEEP,
    DASHBOARD_WITHOUT_MAP,
    GIVE_BACK;

    private static final EnumEntries<LicenceFollow> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LicenceFollow> getEntries() {
        return $ENTRIES;
    }
}
