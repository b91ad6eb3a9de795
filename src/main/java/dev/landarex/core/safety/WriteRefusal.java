/*
 * Lists twelve reasons a write can be refused, from allowlist and value range through speed,
 * confirmation, reachability and the car's reply to firmware and licence checks.
 */
package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Why a write was refused.
 */
public enum WriteRefusal {
    NOT_IN_ALLOWLIST,
    VALUE_OUT_OF_RANGE,
    SPEED_UNKNOWN,
    BLOCKED_AT_SPEED,
    NEEDS_CONFIRMATION,
    HELPER_UNREACHABLE,
    CAR_REJECTED,
    READ_BACK_DISAGREED,
    NOT_CONFIRMED_ON_THIS_CAR,
    NOT_AVAILABLE_NOW,
    NOT_PROVEN_ON_THIS_FIRMWARE,
    NOT_LICENSED;

    private static final EnumEntries<WriteRefusal> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<WriteRefusal> getEntries() {
        return $ENTRIES;
    }
}
