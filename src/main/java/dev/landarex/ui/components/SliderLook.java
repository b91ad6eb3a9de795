package dev.landarex.ui.components;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The two slider styles:
 *
 * <ul>
 *   <li>[MATERIAL] — the filled M3 track and round thumb.</li>
 *   <li>[SETTINGS] — the classic Android-settings look.</li>
 * </ul>
 */
public enum SliderLook {
    MATERIAL,
    SETTINGS;

    /**
     * Cached once from values(); getEntries() returns MATERIAL then SETTINGS every time.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
