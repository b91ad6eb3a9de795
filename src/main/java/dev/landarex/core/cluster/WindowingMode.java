/*
 * Holds two integer windowing mode values, fullscreen 1 and freeform 5, on a singleton with no
 * state.
 */
package dev.landarex.core.cluster;

public final class WindowingMode {

    public static final WindowingMode INSTANCE = new WindowingMode();

    public static final int FULLSCREEN = 1;
    public static final int FREEFORM = 5;

    private WindowingMode() {
    }
}
