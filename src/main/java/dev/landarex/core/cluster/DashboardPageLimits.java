package dev.landarex.core.cluster;

/**
 * The page walk's time limits in one place. Each number says what it waits for.
 */
public final class DashboardPageLimits {

    /** How long the page may take to stand up. */
    public static final long STAND_UP_MS = 20_000L;

    /** How long to wait for the dashboard activity to bind. */
    public static final long BIND_MS = 8_000L;

    /** How long one call may take. */
    public static final long CALL_MS = 2_000L;

    /** How long to wait for the page to report ready. */
    public static final long READY_MS = 6_000L;
    /**
     * Three seconds, which is 30 polls at WATCH_EVERY_MS.
     */
    public static final long MAP_SURFACE_MS = 3_000L;

    /** How long a step may stay silent. */
    public static final long SILENT_MS = 5_000L;

    /** How often the watch polls. */
    public static final long WATCH_EVERY_MS = 100L;

    /** How long after settling before hiding. */
    public static final long HIDE_AFTER_MS = 1_000L;

    /** How often stats are read. */
    public static final long STATS_EVERY_MS = 2_000L;

    /** How long to wait for the hide to be acknowledged. */
    public static final long HIDE_ACK_MS = 2_000L;

    /**
     * A holder of compile-time constants, all in milliseconds.
     */
    public static final DashboardPageLimits INSTANCE = new DashboardPageLimits();

    private DashboardPageLimits() {}
}
