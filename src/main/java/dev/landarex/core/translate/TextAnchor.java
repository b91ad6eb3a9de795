/*
 * Three plain constants, START, CENTER and END, declared in that order; there is no behaviour
 * beyond getEntries.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TextAnchor {
    START,
    CENTER,
    END;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
