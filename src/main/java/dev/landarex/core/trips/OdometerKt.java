package dev.landarex.core.trips;

public final class OdometerKt {
    /**
     * False when either fence is null, so a missing fence never matches.
     */
    public static final boolean sameSeries(OdometerFence odometerFence, OdometerFence odometerFence2) {
        return (odometerFence == null || odometerFence2 == null || !odometerFence.sameSeriesAs(odometerFence2)) ? false : true;
    }
}
