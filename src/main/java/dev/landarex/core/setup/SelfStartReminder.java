package dev.landarex.core.setup;

/**
 * Whether the self-start reminder is owed, and whether it shows.
 */
public final class SelfStartReminder {
    public static final SelfStartReminder INSTANCE = new SelfStartReminder();

    private SelfStartReminder() {
    }

    /**
     * What is owed once a start has been measured. With a recording, [target] is owed
     * when it differs from it; without one, [pulling] decides. Otherwise [fallback]
     * stands.
     */
    public final Long owedAfterStart(Long recorded, long target, boolean pulling, Long fallback) {
        // With a recording, pulling is ignored. A recording equal to target owes nothing new, so
        // fallback stands.
        boolean show = recorded != null
            ? recorded.longValue() != target
            : pulling;
        return show ? Long.valueOf(target) : fallback;
    }

    /** An update signal owes the given value unchanged. */
    public final long owedAfterUpdateSignal(long generation) {
        return generation;
    }

    /** Shows when the recording equals [owed] and it has not already been shown for it. */
    public final boolean shows(Long recorded, Long seen, long owed) {
        // A null recording never shows. A null seen counts as not yet shown. Example: recorded 5,
        // owed 5, seen 4 shows; seen 5 does not.
        return recorded != null && recorded.longValue() == owed
            && (seen == null || seen.longValue() != owed);
    }
}
