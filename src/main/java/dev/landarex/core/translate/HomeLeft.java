/*
 * Three constants, each paired with a fixed English phrase that getWord returns unchanged. The
 * phrases are noun phrases, for example "icon in the same view", so they fit into the middle of a
 * longer message rather than standing as sentences.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum HomeLeft {
    THIRD_PARTY_NAME("the name of an installed third-party app"),
    THIRD_PARTY_NODE("a third-party app's view"),
    ICON_IN_VIEW("icon in the same view");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String word;

    HomeLeft(String word) {
        this.word = word;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getWord() {
        return this.word;
    }
}
