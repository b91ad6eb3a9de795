/*
 * Five verdict constants, each with a fixed phrase from getWord. REFUSED and NOT_SYSTEM share
 * their names with constants of HomeUnresolved, but they belong to a separate type with shorter
 * phrases, so a value of one type cannot be used as the other.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HomeVerdict {
    LAUNCHER("a system launcher"),
    REFUSED("this app or the keyboard"),
    FALLBACK("a fallback home"),
    NOT_SYSTEM("installed by the owner"),
    BYD("a BYD package, a target already");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String word;

    HomeVerdict(String word) {
        this.word = word;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getWord() {
        return this.word;
    }
}
