package dev.landarex.core.probe;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Two outcomes for a wake alarm; NOTICED_OVERDUE is kept as a separate value from FIRED.
 */
public enum AlarmDelivery {
    FIRED,
    NOTICED_OVERDUE;

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
