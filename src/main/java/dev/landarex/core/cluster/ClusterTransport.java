/*
 * Two cluster transports, MIRROR and DIRECT, declared on one line; getEntries returns them in that
 * order from a cached list.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ClusterTransport { MIRROR, DIRECT; public static EnumEntries<ClusterTransport> getEntries() { return $ENTRIES; } private static final EnumEntries<ClusterTransport> $ENTRIES = EnumEntriesKt.enumEntries(values()); }
