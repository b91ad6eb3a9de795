package dev.landarex.core.cluster;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Three modes; getEntries yields them in declaration order, INERT first.
 */
public enum KeyFilterMode {
    INERT,
    ARMED,
    LEARNING;

    private static final EnumEntries<KeyFilterMode> $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries<KeyFilterMode> getEntries() {
        return $ENTRIES;
    }
}
