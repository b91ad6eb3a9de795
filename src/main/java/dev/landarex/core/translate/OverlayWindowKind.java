package dev.landarex.core.translate;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Two window types for the overlay; getEntries keeps declaration order.
 */
public enum OverlayWindowKind {
    ACCESSIBILITY,
    APPLICATION;

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
