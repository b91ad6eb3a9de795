/*
 * Three charge detection paths: LIVE_DISCONNECT, CATCH_UP and MANUAL. getEntries returns them in
 * that order from a cached list.
 */
package dev.landarex.core.charging;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ChargeDetectionPath {
    LIVE_DISCONNECT, CATCH_UP, MANUAL;

    public static EnumEntries<ChargeDetectionPath> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
