package dev.landarex.core.car;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Why a step was refused.
 */
public enum RejectReason {
    /** Not present on this car. */
    ABSENT_ON_THIS_CAR,
    /** The reading carried a not-initialised marker. */
    NOT_INITIALISED,
    /** The service answered with the wrong-transaction-code rejection. */
    WRONG_TRANSACTION_CODE,
    /** The service answered with the wrong-direction rejection. */
    WRONG_DIRECTION,
    /** A read whose decoded value is not a finite number. */
    NOT_A_NUMBER,
    /** The read failed in transport. */
    TRANSPORT_ERROR,
    /** Decoded, but outside its declared plausible range. */
    OUT_OF_ENVELOPE;

    /**
     * WRONG_TRANSACTION_CODE and WRONG_DIRECTION mirror the Sentinel codes -10013 and -10011;
     * NOT_A_NUMBER covers infinities as well as NaN.
     */
    private static final EnumEntries<RejectReason> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<RejectReason> getEntries() {
        return $ENTRIES;
    }
}
