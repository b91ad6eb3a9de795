/*
 * Names the four corners of the car as constants, with the front pair listed before the rear pair
 * and left before right.
 */
package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * A corner of the car.
 */
public enum CarCorner {
    FRONT_LEFT,
    FRONT_RIGHT,
    REAR_LEFT,
    REAR_RIGHT;

    /**
     * Built once from values(), so it keeps the declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
