package dev.landarex.core.derived;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Where pack health came from — which decides what a blended number means. The car reporting a grade
 * is one thing and the product estimating one from charge history is another, and a number comes out
 * the same either way, so this is carried beside the value.
 */
public enum HealthSource {
    /**
     * Ordinals follow declaration order, so anything keyed on ordinal() sees different values if
     * these are reordered.
     */
    CAR_REPORTED,
    DERIVED_FROM_CHARGES;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
