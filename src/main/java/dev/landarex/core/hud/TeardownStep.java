/*
 * Names the three stop steps; declaration order fixes ordinal() and the order getEntries() returns
 * them in.
 */
package dev.landarex.core.hud;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The order the clean stop runs in. */
public enum TeardownStep {
    CLEAR_FRAME, CLOSE_SERVICE, RELEASE_BINDING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
