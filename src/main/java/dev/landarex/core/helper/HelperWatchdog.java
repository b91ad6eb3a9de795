package dev.landarex.core.helper;

/**
 * What the watchdog checks, and how long it waits.
 *
 * The judgements are plain functions so tests can call them without an Android runtime.
 *
 * A liveness check every 30 seconds finds a dead helper within half a minute, at about 2880 checks a day. */
public final class HelperWatchdog {

    public static final HelperWatchdog INSTANCE = new HelperWatchdog();

    private HelperWatchdog() {}

    /**
     * Polling every 200 ms within a 4 s timeout allows about 20 checks.
     */
    public static final int KILL_ROUNDS = 2;
    public static final long KILL_CONFIRM_POLL_MS = 200;
    public static final long KILL_CONFIRM_TIMEOUT_MS = 4_000;

    public static final long LIVENESS_EVERY_MS = 30_000;
    /** Upper bound on one liveness check. */
    public static final long LIVENESS_BOUND_MS = 2_500;
    /**
     * The retry bound is twice the bound for a single liveness check.
     */
    public static final long LIVENESS_RETRY_BOUND_MS = 5_000;

    /** How long we wait for our spawn to come up and answer. This is a ceiling, not an expectation. */
    public static final long SPAWN_DEADLINE_MS = 6_000;

    /** Convergence is rate-limited to once per this period. */
    public static final long CONVERGENCE_COOLDOWN_MS = 60_000;

    /** True once a liveness interval has passed since the last check. */
    public static boolean shouldCheckLiveness(long nowMs, long lastLivenessMs) {
        // If the clock has gone backwards, the gap is negative and no check is due until the clock
        // passes the last check again.
        return nowMs - lastLivenessMs >= LIVENESS_EVERY_MS;
    }

    public static boolean mayConverge(long nowMs, long lastConvergenceMs) {
        // For example, with the last convergence at 100000, now 150000 gives false and now 160000
        // gives true.
        return nowMs - lastConvergenceMs >= CONVERGENCE_COOLDOWN_MS;
    }

}
