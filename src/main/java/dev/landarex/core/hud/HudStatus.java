/*
 * Connection state of the HUD, from OFF and UNSUPPORTED through CONNECTING to ACTIVE or
 * CONNECTION_FAILED.
 */
package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HudStatus {
    OFF,
    UNSUPPORTED,
    CONNECTING,
    ACTIVE,
    CONNECTION_FAILED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
