package dev.landarex.core.start;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What lies between the current process and the one before it.
 *
 * @property sentence the same case, phrased to be read as an explanation
 */
public enum ProcessGap {
    FIRST_EVER("this is the first start this app has recorded"),
    AFTER_COLD_BOOT("the head unit cold-booted in between"),
    /**
     * Unlike AFTER_COLD_BOOT, the unit resumed instead of rebooting, yet the process still
     * changed.
     */
    AFTER_A_SUSPENSION("the head unit was suspended and resumed, and this process is a new one"),
    WITHIN_ONE_WAKING_PERIOD("the process restarted while the head unit stayed awake");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String sentence;

    /**
     * Sentences start lowercase and have no final stop. Keep new ones the same so they read
     * mid-sentence.
     */
    ProcessGap(String sentence) { this.sentence = sentence; }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getSentence() {
        return sentence;
    }
}
