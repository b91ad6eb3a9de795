/*
 * Maps each HUD frame field to its wire field number. The numbers are sparse (2 to 33), so
 * getNumber must be used rather than ordinal().
 */
package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Field numbers of the HUD frame. */
public enum HudField {
    FRAME_KIND(2),
    RENDER_CLASS(6),
    SPEED_LIMIT_IMAGE(7),
    MANOEUVRE_IMAGE(8),
    DISTANCE_METRES(9),
    ROAD_LINE(10),
    SPEED_LIMIT_NUMBER(11),
    MODE(16),
    ARRIVAL_TIME(26),
    NATIVE_ARROW(28),
    ROUTE_PROGRESS(33),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int number;

    HudField(int number) {
        this.number = number;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getNumber() {
        return number;
    }
}
