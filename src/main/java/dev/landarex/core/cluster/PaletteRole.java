/*
 * Names four palette roles. Each carries a string key that is its own name in lower case, for
 * example BACKGROUND has the key background.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PaletteRole {
    ACCENT("accent"),
    SECONDARY("secondary"),
    BACKGROUND("background"),
    TEXT("text");

    private static final EnumEntries<PaletteRole> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String key;

    private PaletteRole(String key) {
        this.key = key;
    }

    public static EnumEntries<PaletteRole> getEntries() {
        return $ENTRIES;
    }

    public final String getKey() {
        return this.key;
    }
}
