package dev.landarex.core.remote;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * The arm resend backoff: 1 s → 2 s → 5 s → 10 s.
 *
 * The initial attempt waits zero; a retry waits on the step it is retrying. There is no jitter.
 */
public final class RemoteBackoff {
    public static final RemoteBackoff INSTANCE = new RemoteBackoff();

    /** The ladder steps, in seconds: 1 s → 2 s → 5 s → 10 s. */
    private static final List<Long> STEPS_SECONDS = CollectionsKt.listOf(1L, 2L, 5L, 10L);

    private RemoteBackoff() {}

    public final List<Long> getSTEPS_SECONDS() {
        return STEPS_SECONDS;
    }

    /**
     * The wait before the {@code attempt}-th send — zero for the first ({@code attempt == 0}), then
     * the ladder by number of resends already made, holding at the last step (attempt 4+ still
     * waits 10 s, never runs off the end).
     *
     * @param attempt zero for the initial send; 1 for the first resend; 2 for the second; etc.
     */
    public static long waitMillis(int attempt) {
        // Zero and negative attempts both count as the initial send, so neither waits.
        if (attempt <= 0) {
            return 0L;
        }
        // The resend count picks the step, clamped to the last index. Attempt 1 → index 0 → 1000
        // ms, attempt 4 → index 3 → 10000 ms, attempt 9 → still index 3 → 10000 ms.
        int index = RangesKt.coerceIn(attempt - 1, 0, CollectionsKt.getLastIndex(STEPS_SECONDS));
        return STEPS_SECONDS.get(index) * 1000L;
    }
}
