/*
 * Eight constants, each carrying a fixed English clause that getWord returns unchanged; getEntries
 * lists them in declaration order, from SWITCHED_OFF to FAILED.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HomeUnresolved {
    SWITCHED_OFF("the switch \"Also translate the home screen\" is off"),
    NOT_YET("not resolved yet"),
    NO_HOME("no home activity resolves"),
    CHOOSER("no single default home: the system would ask which one"),
    FALLBACK_ONLY("the default home is a fallback home, which is never shown"),
    NOT_SYSTEM("the default home was installed by the owner, not with the firmware"),
    REFUSED("the default home is this app or the keyboard"),
    FAILED("resolving the home or listing the apps failed");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * The phrase for SWITCHED_OFF holds escaped double quotes around a setting title, so a caller
     * that wraps a phrase in quotes of its own will end up with nested quotes for that constant.
     */
    private final String word;

    HomeUnresolved(String word) {
        this.word = word;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getWord() {
        return this.word;
    }
}
