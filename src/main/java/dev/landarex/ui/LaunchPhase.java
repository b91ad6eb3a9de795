package dev.landarex.ui;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/** Progress of a launch. */
public enum LaunchPhase {
    /**
     * Declaration order fixes ordinal() and the order of entries; reordering changes both.
     */
    READY, SAVING, IMPORTING, DONE;

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
