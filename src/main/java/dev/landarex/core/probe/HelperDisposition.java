package dev.landarex.core.probe;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Three choices for the helper: start one, reuse the existing one, or replace it.
 */
public enum HelperDisposition {
    LAUNCH,
    REUSE,
    REPLACE;

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
