package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Which vocabulary the wake detector scores against; {@link #getJournal()} is the text written for it.
 */
public enum WakeVocabulary {
    FULL("full"),
    GRAMMAR("grammar");

    /**
     * Built once from values(); getEntries returns this same list each time.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Fixed per constant: FULL writes "full" and GRAMMAR writes "grammar".
     */
    private final String journal;

    WakeVocabulary(String journal) {
        this.journal = journal;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getJournal() {
        return journal;
    }
}
