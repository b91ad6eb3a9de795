package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Why the write is being tried: a first attempt, a resend, or the fallback.
 */
public enum AttemptKind {
    FIRST,
    RESENT,
    FALLBACK;

    /**
     * $ENTRIES is built once from values() in declaration order, and getEntries() returns that
     * same list.
     */
    private static final EnumEntries<AttemptKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AttemptKind> getEntries() {
        return $ENTRIES;
    }
}
