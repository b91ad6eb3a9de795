/*
 * Lists the reasons an activation can fail, covering bad input, binding and licence status,
 * network and server trouble, and verification.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** One line per thing that can stop an activation. */
public enum ActivationProblem {
    WRONG_KEY, WRONG_VIN, BOUND_TO_OTHER_CAR, REVOKED, EXPIRED, NO_INTERNET,
    TOO_MANY_ATTEMPTS, SERVER_ERROR, ANSWER_NOT_VERIFIED, NO_PUBLIC_KEY;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
