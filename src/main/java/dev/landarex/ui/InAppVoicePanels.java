package dev.landarex.ui;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the in-app voice panels currently hosted by this process.
 */
public final class InAppVoicePanels {

    public static final InAppVoicePanels INSTANCE = new InAppVoicePanels();

    /**
     * Static, so all callers share one count whether or not they go through INSTANCE.
     */
    private static final AtomicInteger count = new AtomicInteger();

    private InAppVoicePanels() {
    }

    /** True while at least one panel is hosted. */
    public final boolean getHosted() {
        return count.get() > 0;
    }

    /**
     * Each enter should be paired with one leave; getHosted stays true until every enter has been
     * matched.
     */
    public final void enter() {
        count.incrementAndGet();
    }

    public final void leave() {
        // An unmatched leave must not drive the count negative; updateAndGet compare-and-sets,
        // so concurrent leaves cannot race it below zero.
        count.updateAndGet(i -> {
            int next = i - 1;
            return next < 0 ? 0 : next;
        });
    }
}
