package dev.landarex.core.hud;

import kotlin.ranges.RangesKt;


/**
 * Fraction of the route already travelled, clamped to 0.0–1.0.
 * 0.0 when either distance is missing or the total is not positive. */
public final class RouteProgress {

    public static final RouteProgress INSTANCE = new RouteProgress();

    private RouteProgress() {}

    public static double fraction(Integer remainingMetres, Integer totalMetres) {
        // Casting to double avoids integer division. For example, 2500 remaining of 10000 gives
        // 0.75; remaining above the total clamps to 0.0.
        return totalMetres != null && remainingMetres != null && totalMetres > 0
                ? RangesKt.coerceIn((double)(totalMetres - remainingMetres) / totalMetres, 0.0, 1.0)
                : 0.0;
    }
}
