/*
 * Returns a temperature reading only while it is fresh. The result is null when either input is
 * null, when the sample time lies after now, or when the sample is more than 600 000 ms
 * (FRESHNESS_MILLIS) old.
 */
package dev.landarex.core.trips;

public final class TemperatureBorrowing {
    public static final TemperatureBorrowing INSTANCE = new TemperatureBorrowing();
    public static final long FRESHNESS_MILLIS = 600000;

    private TemperatureBorrowing() {
    }

    public final Double borrow(Double temperatureC, Long sampledAtMillis, long now) {
        long ageMillis;
        // The bound 600001 means an age of exactly 600 000 ms still counts as fresh, while 600 001
        // ms does not.
        if (temperatureC == null || sampledAtMillis == null || 0 > (ageMillis = now - sampledAtMillis) || ageMillis >= 600001) {
            return null;
        }
        return temperatureC;
    }
}
