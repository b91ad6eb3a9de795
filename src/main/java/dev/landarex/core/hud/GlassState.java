package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What the HUD glass is showing, as far as we know.
 */
public enum GlassState {
    /** Nothing known about the glass yet. */
    UNKNOWN,
    /** A clear has been sent — the glass holds no stale frame. */
    CLEAR,
    /** A guidance frame is on the glass. */
    GUIDANCE;

    /**
     * UNKNOWN is declared first, so it is ordinal 0 and comes first in getEntries().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
