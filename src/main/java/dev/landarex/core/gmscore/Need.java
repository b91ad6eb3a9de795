package dev.landarex.core.gmscore;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Ordinals follow declaration order, so reordering these changes ordinal() and the order of
 * values().
 */
public enum Need {
    /** Installed and not yet exempted: send the command. */
    ADD,
    /** Nothing to exempt. */
    NOT_INSTALLED,
    /** Already exempted. */
    ALREADY_EXEMPT,
    /** Tried this start and it failed; a restart earns another one. */
    FAILED_THIS_START;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
