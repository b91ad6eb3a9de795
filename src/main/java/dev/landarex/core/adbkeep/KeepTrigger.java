/*
 * Five trigger events, each with a short readable label. APP_START's label ties it to the classic
 * port being closed, and getEntries returns the shared list of all five.
 */
package dev.landarex.core.adbkeep;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum KeepTrigger {
    LOCKED_BOOT("locked boot"),
    BOOT("boot"),
    USER_UNLOCKED("user unlocked"),
    PACKAGE_REPLACED("app updated"),
    APP_START("app start, classic port closed");

    private static final EnumEntries<KeepTrigger> entries = EnumEntriesKt.enumEntries(values());
    private final String word;

    KeepTrigger(String word) {
        this.word = word;
    }

    public static EnumEntries<KeepTrigger> getEntries() {
        return entries;
    }

    public final String getWord() {
        return this.word;
    }
}
