package dev.landarex.core.ai;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Reading of a reply: confirm, cancel, or unclear when neither fits.
 */
public enum ReplyReading {
    CANCEL,
    CONFIRM,
    UNCLEAR;

    private static final EnumEntries<ReplyReading> $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries<ReplyReading> getEntries() {
        return $ENTRIES;
    }
}
