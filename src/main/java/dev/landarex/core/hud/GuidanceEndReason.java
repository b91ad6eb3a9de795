/*
 * Names the six ways a guidance episode can end, from source signals and timeouts through to an
 * explicit request.
 */
package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Why a guidance episode ended. */
public enum GuidanceEndReason {
    NO_GUIDANCE_STREAK,
    SILENCE,
    NOTIFICATION_REMOVED,
    SOURCE_SAID_ENDED,
    SOURCE_CHANGED,
    REQUESTED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
