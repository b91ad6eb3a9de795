/*
 * Six outcomes of a keep step, each with a readable sentence. WRITE covers adb_enabled reading 0,
 * NOTHING_TO_WRITE covers any other reading, and SETTING_UNKNOWN covers a failed read.
 */
package dev.landarex.core.adbkeep;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum KeepStep {
    NOT_ACTIVATED("ADB was never seen working on this car: nothing done"),
    PORT_ANSWERS("the classic port answers"),
    NO_PERMISSION("WRITE_SECURE_SETTINGS is not held: nothing can be written"),
    WRITE("adb_enabled reads 0: writing 1"),
    NOTHING_TO_WRITE("adb_enabled does not read 0: nothing a settings write can do"),
    SETTING_UNKNOWN("adb_enabled could not be read");

    private static final EnumEntries<KeepStep> entries = EnumEntriesKt.enumEntries(values());
    private final String word;

    KeepStep(String word) {
        this.word = word;
    }

    public static EnumEntries<KeepStep> getEntries() {
        return entries;
    }

    public final String getWord() {
        return this.word;
    }
}
