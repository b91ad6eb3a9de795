/*
 * Produces a repeating synthetic drive for the dashboard. at() finds the position inside a
 * 24-second loop, derives speed and power piecewise, and wraps them with fixed readings, all
 * stamped with the given time.
 */
package dev.landarex.core.cluster;

/**
 * A synthetic trip for the dashboard, repeating every LOOP_MS.
 */
public final class DemoDrive {

    public static final long LOOP_MS = 24_000L;

    public static final DemoDrive INSTANCE = new DemoDrive();

    private DemoDrive() {}

    public DashboardReadings at(long nowMs) {
        // Seconds into the loop; for example, nowMs 30_500 leaves 6_500 after the modulo, so t is
        // 6.5 and falls in the acceleration phase.
        double t = (nowMs % LOOP_MS) / 1000.0;
        double speed;
        double power;
        // Accelerate, cruise, brake, then stand still.
        if (t < 8) {
            double p = t / 8;
            speed = 95 * p;
            // Power rises from 30 to a peak of 100 at t = 4, where the sine is 1, then falls back
            // to 30 at t = 8.
            power = 30 + 70 * Math.sin(Math.PI * t / 8);
        } else if (t < 15) {
            double p = (t - 8) * Math.PI;
            speed = 95 + 4 * Math.sin(p / 3.5);
            power = 16 + 6 * Math.sin(p / 2);
        } else if (t < 21) {
            double p = (t - 15) / 6;
            speed = 95 * (1 - p);
            // Braking power is negative, -8 at both ends of the phase and -42 at its middle, t =
            // 18.
            power = -8 - 34 * Math.sin((t - 15) * Math.PI / 6);
        } else {
            speed = 0;
            power = 0.4;
        }
        Reading zoom = new Reading(15.4, nowMs, ReadingSource.POLL);
        // Drifts slowly upward over the loop.
        Reading lastStop = new Reading(12.6 + (t * 0.02), nowMs, ReadingSource.POLL);
        // Every reading is stamped nowMs and marked POLL. The fifth reading drops from 4.0 to 1.0
        // once the car stands still at t = 21, and the last argument is an empty map.
        return new DashboardReadings(
                new Reading(speed, nowMs, ReadingSource.POLL),
                new Reading(power, nowMs, ReadingSource.POLL),
                new Reading(76.0, nowMs, ReadingSource.POLL),
                new Reading(338, nowMs, ReadingSource.POLL),
                new Reading(t < 21 ? 4.0 : 1.0, nowMs, ReadingSource.POLL),
                new Reading(18.0, nowMs, ReadingSource.POLL),
                zoom, lastStop, java.util.Collections.emptyMap());
    }
}
