/*
 * Exposes one shared colour, white, as a packed long value through getLight_0d7_KjU.
 */
package dev.landarex.ui.theme;

import androidx.compose.ui.graphics.Color;

public final class GlintInk {
    public static final int $stable = 0;
    public static final GlintInk INSTANCE = new GlintInk();
    private static final long light = Color.White;

    private GlintInk() {
    }

    public final long getLight_0d7_KjU() {
        return light;
    }
}
