package dev.landarex.core.safety;

/**
 * The read-back status codes.
 */
public final class ReadBackStatus {
    /** The surface said the value did not reach its target. */
    public static final int NOT_REACHED = -1;

    /** The surface says the value reached its target. */
    public static final int REACHED = 1;

    /**
     * Only -1 and 1 are named. Any other code is neither reached nor not reached.
     */
    public static final ReadBackStatus INSTANCE = new ReadBackStatus();

    private ReadBackStatus() {}
}
