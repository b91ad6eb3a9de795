/*
 * Classifies what a newly read VIN meant for the stored one, and derives from that whether a
 * report is owed.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What a newly read VIN meant.
 * NONE, SOURCE_ONLY and PROPERTY_DISAGREES owe no report.
 */
public enum VinChange {
    /** Nothing changed. */
    NONE,
    /** Only the source's word; owes no report. */
    SOURCE_ONLY,
    VERIFIED,
    MISMATCH,
    /** A different valid car. */
    CAR_CHANGED,
    /** The car agrees with the binding again. */
    BACK_TO_BOUND,
    /** The car and its property name different VINs. */
    PROPERTY_DISAGREES;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns true for VERIFIED, MISMATCH, CAR_CHANGED and BACK_TO_BOUND; any constant added later
     * owes a report unless it joins the exclusions here.
     */
    public final boolean getOwesReport() {
        return (this != NONE && this != SOURCE_ONLY && this != PROPERTY_DISAGREES);
    }
}
