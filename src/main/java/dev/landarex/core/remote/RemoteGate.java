package dev.landarex.core.remote;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The remote-arm gate: may this car be armed right now?
 *
 * The contract is fail-shut on every undecided input: an undecided read refuses the arm with a
 * structured why-not rather than arming and hoping. The whole decision is this function, with no
 * clock.
 */
public final class RemoteGate {

    /** The gear read that means Park. */
    public static final int GEAR_PARK = 1;
    public static final RemoteGate INSTANCE = new RemoteGate();

    private RemoteGate() {}

    /**
     * @param speedMps the car's speed, or null when it is unknown.
     * @param gear the gear read, or null when it has not been reported yet.
     */
    public final Verdict decide(Double speedMps, Integer gear) {
        // NaN fails every comparison, so without this check it would pass the speed > 0.0 test
        // below and reach ALLOWED.
        if (speedMps == null || Double.isNaN(speedMps)) {
            return Verdict.SPEED_UNKNOWN;
        }
        // Only a speed above 0.0 refuses as moving. Speed is settled before gear, so a moving car
        // with no gear read reports MOVING, not GEAR_UNKNOWN.
        if (speedMps > 0.0) {
            return Verdict.MOVING;
        }
        if (gear == null) {
            return Verdict.GEAR_UNKNOWN;
        }
        // The boxed gear is unboxed for the compare. Only the value GEAR_PARK passes.
        if (gear != GEAR_PARK) {
            return Verdict.NOT_PARK;
        }
        return Verdict.ALLOWED;
    }

    public enum Verdict {
        /** Every read clears the gate. */
        ALLOWED,

        /** The car could not say how fast it is, and fail-shut refuses an unknown. */
        SPEED_UNKNOWN,

        /** The car is moving. */
        MOVING,

        /** Speed read, but the gear is not known yet. */
        GEAR_UNKNOWN,

        /** Not Park. */
        NOT_PARK;

        private static final EnumEntries<Verdict> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Verdict> getEntries() {
            return $ENTRIES;
        }

        public final boolean getAllowed() {
            return this == ALLOWED;
        }

        /** The non-allowed verdicts as their wire refusal. */
        public final RemoteResult.Refused refusal() {
            // These strings are the wire refusals. Changing one changes what the receiver sees.
            switch (this) {
                case ALLOWED:
                    // ALLOWED has no refusal, so callers check getAllowed() before calling this.
                    throw new IllegalStateException("ALLOWED is not a refusal");
                case SPEED_UNKNOWN:
                    return new RemoteResult.Refused("speed_unknown");
                case MOVING:
                    return new RemoteResult.Refused("moving");
                case GEAR_UNKNOWN:
                    return new RemoteResult.Refused("gear_unknown");
                case NOT_PARK:
                    return new RemoteResult.Refused("not_park");
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }
}
