package dev.landarex.core.charging;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ChargeEnergySource {
    /**
     * The counter difference; when an estimate exists, it lay within the agreement band.
     */
    SESSION_COUNTER_DELTA,
    /** A counter that reset or had no baseline; its current value accepted and corroborated
        against the charge-level estimate. */
    SESSION_COUNTER_ABSOLUTE,
    /** A counter reading accepted with no charge-level estimate to corroborate it; it rests on
        the absolute band alone. */
    SESSION_COUNTER_UNCHECKED,
    /**
     * Returned by measure() only when both counter paths fail and an estimate exists.
     */
    SOC_ESTIMATE,
    /** Entered by hand rather than measured; never produced by measure(). */
    MANUAL;

    public static EnumEntries<ChargeEnergySource> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
