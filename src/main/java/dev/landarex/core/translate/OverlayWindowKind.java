/*
 * Two plain constants with no data; this is a type separate from WindowKind, even though both have
 * an APPLICATION constant.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum OverlayWindowKind {
    ACCESSIBILITY,
    APPLICATION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
