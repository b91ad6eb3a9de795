/*
 * Five constants, each paired with a fixed English phrase that getWord returns unchanged;
 * getEntries lists all five in declaration order.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum CaptureUnavailable {
    OLD_PLATFORM("the platform is older than API 30"),
    NO_SERVICE("the accessibility service is not connected"),
    NO_PERMISSION("the service was not granted screenshots"),
    SECURE_WINDOW("the screen is secure"),
    FAILING("the platform keeps failing the capture");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Set once in the constructor and never changed; each phrase is a full clause, such as "the
     * screen is secure", that reads as the end of a sentence.
     */
    private final String word;

    CaptureUnavailable(String word) {
        this.word = word;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getWord() {
        return this.word;
    }
}
