package dev.landarex.core.gmscore;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What set an attempt going. [CHANNEL_READY] is the normal case — the socket came up. [FOREGROUND] is
 * the recovery: opening the app is also a reason to try once more.
 */
public enum ExemptionTrigger {
    /**
     * Ordinals follow declaration, so reordering these changes ordinal() for every constant.
     */
    CHANNEL_READY,
    FOREGROUND;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
