/*
 * Thirteen ways an output can fail its schema check, from not being JSON at all to key, type,
 * emptiness, length, enum, range or conflict problems.
 */
package dev.landarex.core.ai;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SchemaError {
    NOT_JSON,
    NO_FORM,
    MISSING_KEY,
    UNEXPECTED_KEY,
    NOT_OBJECT,
    NOT_STRING,
    NOT_NUMBER,
    NOT_INTEGER,
    EMPTY,
    TOO_LONG,
    NOT_IN_ENUM,
    OUT_OF_RANGE,
    CONFLICT;

    private static final EnumEntries<SchemaError> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SchemaError> getEntries() {
        return $ENTRIES;
    }
}
