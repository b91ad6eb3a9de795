package dev.landarex.core.remote;

/**
 * The remote run condition: the conjunction under which the listener keeps listening.
 */
public final class RemoteRunCondition {
    public static final RemoteRunCondition INSTANCE = new RemoteRunCondition();

    private RemoteRunCondition() {}

    /**
     * {@code licence valid AND remote included AND (car on OR sentry active)}.
     */
    public static boolean holds(
            boolean licenceValid,
            boolean remoteIncluded,
            boolean carOn,
            boolean sentryActive) {
        return licenceValid && remoteIncluded && (carOn || sentryActive);
    }

    /**
     * The first failing leg as a reason, or null when the condition holds.
     */
    public static String whyNot(
            boolean licenceValid,
            boolean remoteIncluded,
            boolean carOn,
            boolean sentryActive) {
        // The checks run in the same order as the legs of holds(). The reason names the first
        // failing leg, and null comes back exactly when holds() is true.
        if (!licenceValid) {
            return "the licence is not valid";
        }
        if (!remoteIncluded) {
            return "the licence does not include remote (spec 17)";
        }
        // Only both being false fails this leg. Either one alone keeps the listener running.
        if (!carOn && !sentryActive) {
            return "the car is off and sentry is not active";
        }
        return null;
    }
}
