/*
 * Four plain outcome constants with no attached data; getEntries returns them in declaration
 * order, with DREW first.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum OverlayDraw {
    DREW,
    AWAITING_COLOURS,
    NOTHING_TO_DRAW,
    NO_PERMISSION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
