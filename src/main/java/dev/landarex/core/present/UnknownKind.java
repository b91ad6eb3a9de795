/*
 * Names four reasons a figure can lack a value, and getEntries returns them in declaration order
 * from a list built once.
 */
package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Why a figure has no value.
 */
public enum UnknownKind { NOT_ON_THIS_CAR, NO_READING_YET, TRANSIENT, GATED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
