/*
 * Tells whether the parameter tables are the built-in defaults or were resolved from the
 * catalogue, read live or from a cache.
 */
package dev.landarex.core.param;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Where the parameter tables came from. */
public enum TableSource {
    COMPILED_DEFAULTS, RESOLVED_FROM_LIVE_CATALOGUE, RESOLVED_FROM_CACHED_CATALOGUE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
