/*
 * Holds the timing rules for session bookmarks. promoteIfStale turns an in-progress session into a
 * bookmark once it has been idle for five minutes. trim keeps only usable bookmarks that ended
 * within the last seven days, puts them newest first and caps the list at 24. Both methods take
 * now from the caller, so they give the same answer for the same input.
 */
package dev.landarex.core.trips;

import kotlin.comparisons.ComparisonsKt;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SessionBookmarkRules {
    public static final SessionBookmarkRules INSTANCE = new SessionBookmarkRules();
    public static final long IDLE_PROMOTION_MILLIS = 300000;
    public static final long MATCH_TOLERANCE_MILLIS = 30000;
    public static final int MAX_BOOKMARKS = 24;
    public static final long MAX_BOOKMARK_AGE_MILLIS = 604800000;
    public static final long RUNNING_END_BACKSTOP_MILLIS = 15000;

    private SessionBookmarkRules() {
    }

    public final SessionBookmark promoteIfStale(InProgressSession session, long now) {
        // Example: with a last update at 1 000 000 and now at 1 299 999, the idle time is 299 999
        // ms, which is under the limit, so the result is null. At 1 300 000 exactly five minutes
        // have passed and the session is promoted. A clock that went backwards gives a negative
        // idle time, which also returns null.
        if (session == null || now - session.getLastUpdateMillis() < IDLE_PROMOTION_MILLIS) {
            return null;
        }
        return session.promote();
    }

    public final List<SessionBookmark> trim(List<SessionBookmark> bookmarks, long now) {
        Intrinsics.checkNotNullParameter(bookmarks, "bookmarks");
        ArrayList usable = new ArrayList();
        Iterator<SessionBookmark> it = bookmarks.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((SessionBookmark) next).getUsable()) {
                usable.add(next);
            }
        }
        ArrayList recent = new ArrayList();
        Iterator usableIterator = usable.iterator();
        while (usableIterator.hasNext()) {
            Object bookmark = usableIterator.next();
            // Age is measured from the end time. A bookmark exactly seven days old is kept, and
            // one whose end lies after now gives a negative age and is kept too.
            if (now - ((SessionBookmark) bookmark).getEndMillis() <= MAX_BOOKMARK_AGE_MILLIS) {
                recent.add(bookmark);
            }
        }
        // Newest end first.
        Comparator<SessionBookmark> newestFirst = (first, second) -> ComparisonsKt.compareValues(second.getEndMillis(), first.getEndMillis());
        // Sorting runs after both filters, so the 24 kept are the newest usable recent ones.
        // sortedWith is stable, so equal end times keep their input order, and it returns a new
        // list without changing the argument.
        return CollectionsKt.take(CollectionsKt.sortedWith(recent, newestFirst), MAX_BOOKMARKS);
    }
}
