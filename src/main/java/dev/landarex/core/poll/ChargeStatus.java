package dev.landarex.core.poll;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Plug and charge state, derived from the gun latch + BMS charging state
 * ({@link Derivations#chargeStatus}).
 */
public enum ChargeStatus {
    /**
     * UNKNOWN comes only from an absent gun value, never from the BMS value.
     */
    UNKNOWN,
    NOT_PLUGGED_IN,
    PLUGGED_IN_NOT_CHARGING,
    CHARGING;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
