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

    /**
     * Fastest speed among the points. Null, infinite and NaN speeds are dropped first, so an empty
     * or all-unknown list gives null. Negative speeds are kept.
     */
    public final Double maximumSpeedKmh(List<RoutePoint> points) {
        Intrinsics.checkNotNullParameter(points, "points");
        ArrayList arrayList = new ArrayList();
        Iterator<RoutePoint> it = points.iterator();
        while (it.hasNext()) {
            Double speedKmh = it.next().getSpeedKmh();
            if (speedKmh != null) {
                arrayList.add(speedKmh);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            double speed = ((Number) next).doubleValue();
            if (!Double.isInfinite(speed) && !Double.isNaN(speed)) {
                arrayList2.add(next);
            }
        }
        return CollectionsKt.maxOrNull((Iterable<? extends Double>) arrayList2);
    }
}
