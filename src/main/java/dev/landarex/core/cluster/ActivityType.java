/*
 * Holds three int activity-type codes as compile-time constants; the private constructor leaves
 * INSTANCE as the only instance.
 */
package dev.landarex.core.cluster;

/**
 * Activity type values.
 */
public final class ActivityType {
    public static final ActivityType INSTANCE = new ActivityType();

    private ActivityType() {
    }

    public static final int STANDARD = 1;
    public static final int RECENTS = 3;
    public static final int UNKNOWN = 0;
}
