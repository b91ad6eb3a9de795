package dev.landarex.core.poll;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Rain state for the conditions panel. [UNKNOWN] is a first-class outcome
 * ("no confirmed answer" - never "assume dry"), see {@link Derivations#rain}.
 */
public enum RainState {
    /**
     * Callers must not treat UNKNOWN as DRY.
     */
    UNKNOWN,
    DRY,
    RAINING;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
