package dev.landarex.core.cluster;

import kotlin.ranges.RangesKt;


/**
 * How much of the whole journey the dashboard is allowed to spend before the restore has to
 * start.
 */
public final class DashboardBudget {
    /** Most of the journey the dashboard may take. */
    public static final long SHARE_MS = 8_000L;
    /** What is kept back for the restore. */
    public static final long RESTORE_RESERVE_MS = 4_000L;

    /** The least time a page is given. */
    public static final long MIN_PAGE_MS = 1_000L;

    public static final long MOVE_MS = 3_000L;

    public static final DashboardBudget INSTANCE = new DashboardBudget();

    private DashboardBudget() {}

    /**
     * How long one page may wait, with this much journey left when it was asked for.
     */
    public long pageLimit(long remainingMs) {
        // E.g. 10 s left gives 7 s; 3.5 s left still gets the 1 s floor.
        return RangesKt.coerceAtLeast(remainingMs - MOVE_MS, MIN_PAGE_MS);
    }

    /**
     * How much of the journey the dashboard may spend, or null when there is no room left.
     */
    public Long share(long remainingMs) {
        long room = RangesKt.coerceAtMost(remainingMs - RESTORE_RESERVE_MS, SHARE_MS);
        // Null whenever less than 8 s remain. 20 s left yields the full 8 s; 10 s left yields 6 s.
        if (room < RESTORE_RESERVE_MS) return null;
        return room;
    }
}
