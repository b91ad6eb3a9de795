/*
 * Turns a start and an end odometer reading into a trip distance. betweenEndpoints first requires
 * both fences to be non-null and from the same series. judge then rejects null or non-finite
 * readings, floors a backward difference at 0, and rejects any distance over 1500 km.
 */
package dev.landarex.core.trips;

import kotlin.ranges.RangesKt;


public final class TripDistance {
    public static final double IMPLAUSIBLE_STEP_KM = 100.0d;
    public static final double IMPLAUSIBLE_TRIP_KM = 1500.0d;
    public static final TripDistance INSTANCE = new TripDistance();

    private TripDistance() {
    }

    public static Double betweenEndpoints(Double startKm, OdometerFence startFence, Double endKm, OdometerFence endFence) {
        if (!OdometerKt.sameSeries(startFence, endFence)) {
            return null;
        }
        return judge(startKm, endKm);
    }

    public static Double judge(Double startKm, Double endKm) {
        if (startKm == null || endKm == null || Double.isInfinite(startKm.doubleValue()) || Double.isNaN(startKm.doubleValue()) || Double.isInfinite(endKm.doubleValue()) || Double.isNaN(endKm.doubleValue())) {
            return null;
        }
        // Example: 12 000 to 12 180 gives 180. 12 180 to 12 000 gives 0, not null, and a distance
        // of exactly 1500 km still passes.
        double distanceKm = RangesKt.coerceAtLeast(endKm.doubleValue() - startKm.doubleValue(), 0.0d);
        if (distanceKm > IMPLAUSIBLE_TRIP_KM) {
            return null;
        }
        return Double.valueOf(distanceKm);
    }
}
