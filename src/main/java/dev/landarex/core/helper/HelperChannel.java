package dev.landarex.core.helper;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** How (and whether) we reach the helper process. */
public enum HelperChannel {
    /**
     * NONE means neither the service name nor the broadcast reaches the helper.
     */
    NONE,
    /** Primary: resolve the helper service by name. */
    SERVICE_NAME,
    /** Fallback: reach the helper by broadcast. */
    BROADCAST_FALLBACK;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
