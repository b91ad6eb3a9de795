/*
 * Eight constants, each paired with a fixed lower-case phrase that getWord returns unchanged. Most
 * phrases are the constant's name lower-cased with spaces in place of underscores.
 * SPLIT_SCREEN_DIVIDER keeps a hyphen, and OWN_WIDGET reads "this app's widget" instead.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum WindowKind {
    APPLICATION("application"),
    INPUT_METHOD("input method"),
    SYSTEM("system"),
    ACCESSIBILITY_OVERLAY("accessibility overlay"),
    SPLIT_SCREEN_DIVIDER("split-screen divider"),
    MAGNIFICATION_OVERLAY("magnification overlay"),
    OTHER("other"),
    OWN_WIDGET("this app's widget");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String word;

    WindowKind(String word) {
        this.word = word;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getWord() {
        return this.word;
    }
}
