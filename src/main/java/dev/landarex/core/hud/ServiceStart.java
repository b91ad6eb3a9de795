/*
 * Names the four outcomes of deciding whether the key service may start, from doing nothing to
 * starting outright.
 */
package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What starting the key service needs first. */
public enum ServiceStart {
    NOTHING_FEATURE_OFF, NOTHING_UNSUPPORTED, PROBE_FIRST, START;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
