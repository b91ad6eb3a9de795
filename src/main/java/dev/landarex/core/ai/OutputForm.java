package dev.landarex.core.ai;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * The five forms one assistant output can take.
 */
public enum OutputForm {
    SAY,
    CALL,
    PROPOSE,
    ACT,
    REMEMBER;

    private static final EnumEntries<OutputForm> $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries<OutputForm> getEntries() {
        return $ENTRIES;
    }
}
