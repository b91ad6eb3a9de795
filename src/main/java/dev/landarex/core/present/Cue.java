package dev.landarex.core.present;

import kotlin.ResultKt;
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

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
