package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Whether a status reading gets a warning cue. Front ends theme it themselves.
 */
public enum Cue {
    /**
     * A missing reading gets PLAIN, not WARNING.
     */
    PLAIN,
    WARNING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
