/*
 * Maps each negative server verdict one-to-one onto the InvalidReason of the same name, so a
 * verdict can be kept as an invalid reason.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** A negative server verdict. */
public enum ServerVerdict {
    REVOKED(InvalidReason.REVOKED),
    EXPIRED(InvalidReason.EXPIRED),
    BOUND_TO_OTHER_CAR(InvalidReason.BOUND_TO_OTHER_CAR),
    MOVED(InvalidReason.MOVED),
    TOKEN_REJECTED(InvalidReason.TOKEN_REJECTED);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /** The matching invalid reason. */
    public final InvalidReason getReason() {
        return reason;
    }

    /**
     * Each verdict needs a matching InvalidReason, so adding a verdict means adding that reason
     * too.
     */
    ServerVerdict(InvalidReason reason) {
        this.reason = reason;
    }

    private final InvalidReason reason;
}
