/*
 * Lists every reason a drain candidate can be rejected, so a rejection can be reported as a fixed
 * value.
 */
package dev.landarex.core.derived;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Every way a drain candidate can be turned away. */
public enum ParkRejection {
    DURATION_NOT_POSITIVE,
    DURATION_ABSURD,
    TOO_SHORT,
    CHARGE_INSIDE,
    SOC_UNKNOWN,
    SOC_ROSE,
    CAR_MOVED,
    LOSS_IMPOSSIBLE;

    /**
     * Built once from values(), keeping declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
