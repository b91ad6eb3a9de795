package dev.landarex.core.gmscore;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The action an exemption attempt performed. [NOTHING_TO_DO] names a state where there was no command
 * to send at all.
 */
public enum ExemptionAction {
    /**
     * Unlike FAILED, no command was sent here, because none was needed.
     */
    NOTHING_TO_DO,
    ADDED,
    FAILED,
    WAITING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
