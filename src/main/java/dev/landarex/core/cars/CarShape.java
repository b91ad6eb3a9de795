package dev.landarex.core.cars;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

public enum CarShape {
    /**
     * Ordinals and getEntries order follow this declaration order.
     */
    PRECISE, NEUTRAL;

    public static EnumEntries<CarShape> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());
}
