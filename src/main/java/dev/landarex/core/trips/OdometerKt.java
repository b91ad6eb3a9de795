/*
 * Null-safe check that two fences belong to the same series: it is true only when both are
 * non-null and first.sameSeriesAs(second) accepts the second.
 */
package dev.landarex.core.trips;

public final class OdometerKt {
    public static final boolean sameSeries(OdometerFence first, OdometerFence second) {
        return (first == null || second == null || !first.sameSeriesAs(second)) ? false : true;
    }
}
