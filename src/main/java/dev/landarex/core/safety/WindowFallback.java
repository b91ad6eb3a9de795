package dev.landarex.core.safety;

/**
 * The window fallback staircase. Bands: below {@link #HALF_FROM} the vent word, above
 * {@link #HALF_TO} the open word, the middle (both ends included) the half-open word.
 */
public final class WindowFallback {
    public static final int HALF_FROM = 30;
    public static final int HALF_TO = 70;
    public static final WindowFallback INSTANCE = new WindowFallback();

    private WindowFallback() {}

    public static int commandFor(int position) {
        // Both band edges fall in the middle band: 29 → VENT, 30 → HALF, 70 → HALF, 71 → OPEN.
        if (position < HALF_FROM) {
            return WindowCommand.VENT;
        }
        if (position > HALF_TO) {
            return WindowCommand.OPEN;
        }
        return WindowCommand.HALF;
    }
}
