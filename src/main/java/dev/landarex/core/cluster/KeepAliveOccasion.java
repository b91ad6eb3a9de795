/*
 * Names the two occasions for a keep-alive, service start and wake, with one shared entries list
 * in declaration order.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum KeepAliveOccasion {
    SERVICE_START,
    WAKE;

    private static final EnumEntries<KeepAliveOccasion> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<KeepAliveOccasion> getEntries() {
        return $ENTRIES;
    }
}
