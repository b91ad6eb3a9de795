/*
 * Converts hours to milliseconds, truncating any fractional millisecond toward zero.
 */
package dev.landarex.core.derived;

public final class ParkedDrainKt {
    static final long hoursToMillis(double hours) {
        return (long) (hours * 3_600_000);
    }
}
