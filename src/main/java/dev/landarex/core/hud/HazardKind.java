/*
 * Kind of hazard a HUD glyph is drawn for: a speed camera, or OTHER for anything else.
 */
package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HazardKind {
    SPEED_CAMERA,
    /** Any other hazard. */
    OTHER;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
