package dev.landarex.core.probe;

import kotlin.text.StringsKt;

/**
 * What the floating settings panel shows in place of the token itself: its
 * length, and its first few characters only when it is longer than that.
 */
public final class TokenHint {
    public static final TokenHint INSTANCE = new TokenHint();

    private static final int MIN_SHOWN = 4;

    private TokenHint() {
    }

    public static String of(String token) {
        // A whitespace-only token counts as not set.
        if (token == null || StringsKt.isBlank(token)) {
            return "not set";
        }
        // Four characters or fewer show only the length, so a short token is never printed whole.
        if (token.length() <= MIN_SHOWN) {
            return "set (" + token.length() + " characters)";
        }
        // For example, "abcdefghij" shows as "set, starting abcd… (10 characters)".
        return "set, starting " + token.substring(0, MIN_SHOWN) + "\u2026 (" + token.length() + " characters)";
    }
}
