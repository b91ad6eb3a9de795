/*
 * Names five states of the navigator with respect to projection, from NOT_PROJECTED to UNKNOWN,
 * with one shared entries list.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum NavigatorStay {
    NOT_PROJECTED,
    IN_DASHBOARD,
    STAYED,
    PUT_BACK,
    UNKNOWN;

    private static final EnumEntries<NavigatorStay> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<NavigatorStay> getEntries() {
        return $ENTRIES;
    }
}
