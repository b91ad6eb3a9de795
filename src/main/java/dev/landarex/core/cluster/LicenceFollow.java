package dev.landarex.core.cluster;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Declaration order runs KEEP, DASHBOARD_WITHOUT_MAP, GIVE_BACK; getEntries keeps it.
 */
public enum LicenceFollow {
    KEEP,
    DASHBOARD_WITHOUT_MAP,
    GIVE_BACK;

    private static final EnumEntries<LicenceFollow> $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries<LicenceFollow> getEntries() {
        return $ENTRIES;
    }
}
