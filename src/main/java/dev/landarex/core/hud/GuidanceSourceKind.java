/*
 * Kinds of guidance source, each with a fixed richness: CAR 0, NOTIFICATION 1, SCREEN 2.
 */
package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum GuidanceSourceKind {
    CAR(0),
    NOTIFICATION(1),
    SCREEN(2);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * A higher value means a richer source, so SCREEN ranks above NOTIFICATION, which ranks above
     * CAR.
     */
    private final int richness;

    GuidanceSourceKind(int richness) {
        this.richness = richness;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getRichness() {
        return richness;
    }
}
