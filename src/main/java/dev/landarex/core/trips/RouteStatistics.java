/*
 * Finds the highest reported speed in a list of route points. It keeps each point's non-null
 * speed, drops NaN and infinite values, and returns the maximum. It returns null when nothing is
 * left, which includes an empty list.
 */
package dev.landarex.core.trips;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RouteStatistics {
    public static final RouteStatistics INSTANCE = new RouteStatistics();

    private RouteStatistics() {
    }

    public final Double maximumSpeedKmh(List<RoutePoint> points) {
        // A null list throws at once instead of being read as empty.
        Intrinsics.checkNotNullParameter(points, "points");
        ArrayList speeds = new ArrayList();
        Iterator<RoutePoint> it = points.iterator();
        while (it.hasNext()) {
            Double speedKmh = it.next().getSpeedKmh();
            if (speedKmh != null) {
                speeds.add(speedKmh);
            }
        }
        ArrayList finiteSpeeds = new ArrayList();
        Iterator speedIterator = speeds.iterator();
        while (speedIterator.hasNext()) {
            Object next = speedIterator.next();
            double speed = ((Number) next).doubleValue();
            if (!Double.isInfinite(speed) && !Double.isNaN(speed)) {
                finiteSpeeds.add(next);
            }
        }
        // Example: speeds of null, 42.0, NaN and 57.5 leave 42.0 and 57.5, so the result is 57.5.
        // Negative finite speeds are kept, so one can be the answer.
        return CollectionsKt.maxOrNull((Iterable<? extends Double>) finiteSpeeds);
    }
}
