package dev.landarex.core.cluster;

public final class DashboardScalesKt {

    private static final double TENTHS = 10.0;

    /**
     * One decimal, with negative zero normalised to zero.
     */
    static double tenth(double self) {
        // Math.round rounds halves upward: 2.25 gives 2.3, but -2.25 gives -2.2.
        double r = Math.round(self * 10.0) / 10.0;
        return Math.abs(r) == 0.0 ? 0.0 : r;
    }
}
