/*
 * Four plain constants tagging where a trip's energy figure came from; of these,
 * TripEnergy.forTrip only produces LIFETIME_COUNTER and SOC_ESTIMATE.
 */
package dev.landarex.core.trips;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TripEnergySource {
    LIFETIME_COUNTER,
    SOC_ESTIMATE,
    CAR_HISTORY,
    CAR_HISTORY_REPLACED_BY_SOC;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
