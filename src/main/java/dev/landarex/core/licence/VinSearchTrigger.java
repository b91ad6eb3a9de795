/*
 * Names what began a VIN search, each with a fixed phrase for building a message.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What started a VIN search. */
public enum VinSearchTrigger {
    ACTIVATION_SCREEN("the Activation screen opened"),
    READ_BUTTON("Read from the car was pressed"),
    START("the app started"),
    HELPER_UP("the helper came up");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /** The words for a sentence ("checking, because …"). */
    public final String getWords() {
        return words;
    }

    /**
     * The phrase slots in after "because": START gives "checking, because the app started".
     */
    VinSearchTrigger(String words) {
        this.words = words;
    }

    private final String words;
}
