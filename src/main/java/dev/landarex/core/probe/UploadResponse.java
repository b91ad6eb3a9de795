/*
 * Four server outcomes, each with fixed status text from describe. isConfiguration is true for
 * exactly UNAUTHORIZED and FORBIDDEN, which separates a token problem from the network or server
 * being unreachable.
 */
package dev.landarex.core.probe;

import kotlin.enums.EnumEntriesKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;

/**
 * What the server said about a request, for the settings panel's status line.
 */
public enum UploadResponse {
    ACCEPTED,
    UNAUTHORIZED,
    FORBIDDEN,
    TRANSPORT_FAILURE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String describe() {
        switch (this) {
            case ACCEPTED:
                return "accepted";
            case UNAUTHORIZED:
                return "the server rejected the token as missing or malformed (401) -- check it in the admin panel and paste it again";
            case FORBIDDEN:
                return "the server rejected the token as unknown or revoked (403) -- generate a new one in the admin panel and paste it again";
            case TRANSPORT_FAILURE:
                return "the server could not be reached, or refused the request";
            // Every current constant has a case, so this throw is reached only if a constant is
            // added without its own branch.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /** True when the token, not the network, is the problem. */
    public final boolean isConfiguration() {
        // TRANSPORT_FAILURE and ACCEPTED both give false here.
        return this == UNAUTHORIZED || this == FORBIDDEN;
    }
}
