/*
 * Lists the counted phrases as bare keys. The constants carry no wording and no number, so the
 * text each one reads as, and how it changes with the count, is settled wherever these keys are
 * looked up.
 */
package dev.landarex.core.text;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The counted phrases whose wording depends on a number. */
public enum Countable {
    /**
     * The four age keys run from seconds up to days in declaration order.
     */
    AGE_SECONDS_AGO,
    AGE_MINUTES_AGO,
    AGE_HOURS_AGO,
    AGE_DAYS_AGO,
    SETUP_PARAMETERS_MATCHED,
    SETUP_SYMBOLS_READ,
    SETUP_REMAINDER_KEPT,
    HEALTH_NEEDS_MORE_CHARGES,
    TEMPERATURE_NEEDS_MORE_TRIPS,
    CHARGE_TIME_STEPS_LEARNED,
    EXPORT_FILES,
    TRIPS_COUNTED,
    TRIPS_IMPORTED,
    SESSIONS_COUNTED,
    /**
     * A single health reading has its own key, separate from the plural one below.
     */
    HEALTH_ONE_READING,
    HEALTH_READINGS,
    REPRICED_CHARGES,
    REPRICED_BY_HAND,
    REPRICED_TRIPS,
    CLUSTER_LEFT_PANEL_REGISTERS,
    CLUSTER_LEFT_MIRROR_DISPLAYS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
