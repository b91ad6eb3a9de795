package dev.landarex.ui.components;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The semantic register of a [Note].
 *
 * <ul>
 *   <li>[INFO] — neutral guidance.</li>
 *   <li>[SUCCESS] — an action settled, a value accepted, or an all-clear reading.</li>
 *   <li>[WARNING] — a misconfiguration or a reading worth heeding.</li>
 *   <li>[ERROR] — the operation failed or the system is faulted.</li>
 *   <li>[PROGRESS] — work in flight.</li>
 * </ul>
 */
public enum NoteTone {
    INFO,
    SUCCESS,
    WARNING,
    ERROR,
    PROGRESS;

    /**
     * Built once from values(), so entries run INFO through PROGRESS in declaration order;
     * inserting a constant shifts later ordinals.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
