/*
 * Lists every reason a licence counts as invalid, from local checks such as signature and binding
 * to server verdicts like REVOKED.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Why a licence is not valid. */
public enum InvalidReason {
    NO_PUBLIC_KEY, MALFORMED, BAD_SIGNATURE, WRONG_VERSION, OTHER_CAR, OTHER_INSTALL,
    LICENCE_ENDED,
    REVOKED, EXPIRED, BOUND_TO_OTHER_CAR,
    MOVED,
    TOKEN_REJECTED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
