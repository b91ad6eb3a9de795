package dev.landarex.core.start;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * How LandaRex starts with the device - a stored choice rather than something detected.
 *
 * <ul>
 *   <li>[FOLLOW_FEATURES] - start at boot only when some feature needs it.</li>
 *   <li>[ALWAYS] - start at every boot regardless.</li>
 *   <li>[NEVER] - start only when opened by hand.</li>
 * </ul>
 */
public enum AutoStartChoice {
    /**
     * The choice is stored, so keep these names and their order stable once values have been
     * saved.
     */
    FOLLOW_FEATURES,
    ALWAYS,
    NEVER;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
