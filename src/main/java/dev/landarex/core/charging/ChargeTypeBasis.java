/*
 * Enum of verdict grounds, exposed through a getEntries list cached once from values().
 */
package dev.landarex.core.charging;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What the AC/DC verdict was based on. */
public enum ChargeTypeBasis {
    /**
     * Declaration order sets ordinal() and getEntries order, so reordering these four changes
     * both.
     */
    GUN_STATE, OBSERVED_PEAK_POWER, ENERGY_OVER_TIME, ASSUMED_CHEAPER_TARIFF;

    public static EnumEntries<ChargeTypeBasis> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
