package dev.landarex.ui.components;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * How an action button renders.
 *
 * <ul>
 *   <li>[PRIMARY] — the accent style; the most prominent action.</li>
 *   <li>[SECONDARY] — a neutral filled surface.</li>
 *   <li>[GHOST] — a bare outlined pill, quieter than [SECONDARY].</li>
 *   <li>[DANGER] — the red style, for a destructive action.</li>
 * </ul>
 */
public enum ActionStyle {
    PRIMARY,
    SECONDARY,
    GHOST,
    DANGER;

    /**
     * Built once from values() in declaration order; getEntries() returns this same list, so
     * reordering constants reorders it.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
