package dev.landarex.core.cluster;

import kotlin.ranges.RangesKt;
import kotlin.math.MathKt;

/**
 * The dashboard map's scale, applied as a display density derived from a percentage.
 */
public final class DashboardMapScale {

    public static final int DEFAULT_PERCENT = 100;
    public static final int MIN_PERCENT = 50;

    /** Base density, the one at which one dp is one pixel. */
    public static final int DENSITY_BASE = 160;
    /** The smallest width at 100 percent. */
    public static final int DEFAULT_SMALLEST_WIDTH_DP = 360;

    public static final int MAX_PERCENT   = 150;

    public static final int STEP_PERCENT  = 5;

    public static final DashboardMapScale INSTANCE = new DashboardMapScale();

    private DashboardMapScale() {}

    /** Snap to the 5-per-cent step and clamp to the range. */
    public static int clamp(int percent) {
        // The value is clamped first, then rounded to the nearest step: 72 becomes 70, 73 becomes
        // 75, and 200 becomes 150.
        int steps = MathKt.roundToInt((double) (RangesKt.coerceIn(percent, MIN_PERCENT, MAX_PERCENT) - MIN_PERCENT) / STEP_PERCENT);
        return RangesKt.coerceIn(MIN_PERCENT + steps * STEP_PERCENT, MIN_PERCENT, MAX_PERCENT);
    }

    public static double smallestWidthDp(int percent) {
        // Inverse to the percentage: 50 gives 720 dp, 100 gives 360, and 150 gives 240.
        return DEFAULT_SMALLEST_WIDTH_DP * 100.0 / clamp(percent);
    }

    /**
     * The density that gives the short side of the display the smallest width for this
     * percentage, kept within 72-640 dpi.
     */
    public static int densityDpi(int widthPx, int heightPx, int percent) {
        // At least one pixel, so a zero or negative size cannot yield a zero density.
        int shortSidePx = Math.max(1, Math.min(widthPx, heightPx));
        double dpi = (shortSidePx * DENSITY_BASE) / smallestWidthDp(percent);
        // E.g. a 720-pixel short side at 100 percent gives 320 dpi, and at 50 percent gives 160.
        return RangesKt.coerceIn(MathKt.roundToInt(dpi), 72, 640);
    }
}
