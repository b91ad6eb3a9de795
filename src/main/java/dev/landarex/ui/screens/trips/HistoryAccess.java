/*
 * Lists three reasons why trip history cannot be shown. Each reason pairs a headline string
 * resource id with a detail string resource id, and the UI reads them through the two getters to
 * build its message.
 */
package dev.landarex.ui.screens.trips;

import kotlin.enums.EnumEntriesKt;
import dev.landarex.R;

import kotlin.enums.EnumEntries;

enum HistoryAccess {
    NOT_ALLOWED(R.string.s_trips_history_blocked_headline, R.string.s_trips_history_blocked_detail),
    REFUSED_FOR_GOOD(R.string.s_trips_history_blocked_permanently_headline, R.string.s_trips_history_blocked_permanently_detail),
    UNREADABLE(R.string.s_trips_history_unreadable_headline, R.string.s_trips_history_unreadable_detail);

    /**
     * The entries are cached once from values(), in declaration order: NOT_ALLOWED,
     * REFUSED_FOR_GOOD, UNREADABLE.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int detail;
    private final int headline;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Arguments are taken as headline then detail, even though the fields are declared the other
     * way round, so new constants must pass the headline id first.
     */
    HistoryAccess(int headline, int detail) {
        this.headline = headline;
        this.detail = detail;
    }

    public final int getHeadline() {
        return this.headline;
    }

    public final int getDetail() {
        return this.detail;
    }
}
