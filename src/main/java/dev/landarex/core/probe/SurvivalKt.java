package dev.landarex.core.probe;

/**
 * Threshold, in milliseconds (ten minutes), for treating a boot as fresh.
 */
public final class SurvivalKt {
    /**
     * 600000 ms = 10 × 60 × 1000, the same value as WakeDelay.TEN_MINUTES.
     */
    private static final long FRESH_BOOT_MS = 600000;
}
