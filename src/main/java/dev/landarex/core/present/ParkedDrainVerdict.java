package dev.landarex.core.present;

import dev.landarex.core.text.SayKt;
import dev.landarex.core.text.Wording;

/**
 * Colours and words the parked-drain figure on the battery card.
 * Below [LOW_BELOW_PERCENT_PER_DAY] is GOOD, up to (including) [ELEVATED_UP_TO_PERCENT_PER_DAY]
 * is FAIR; more than that is POOR.
 */
public final class ParkedDrainVerdict {
    /**
     * Below 1.0 %/day is GOOD; exactly 1.0 is already FAIR.
     */
    public static final double LOW_BELOW_PERCENT_PER_DAY = 1.0;

    /** Up to this the drain is elevated but not yet high. */
    public static final double ELEVATED_UP_TO_PERCENT_PER_DAY = 2.0;

    public static final ParkedDrainVerdict INSTANCE = new ParkedDrainVerdict();

    private ParkedDrainVerdict() {
    }

    /**
     * The verdict for one per-day rate, or `null` when nothing usable was
     * measured, never green by default.
     */
    public final HealthVerdict of(Double perDayPercent) {
        // Null, NaN and infinite give no verdict rather than a green one.
        if (perDayPercent == null || Double.isInfinite(perDayPercent) || Double.isNaN(perDayPercent)) {
            return null;
        }
        // For example, 0.99 is GOOD, 1.0 and 2.0 are FAIR, and 2.01 is POOR. Negative rates land
        // in GOOD.
        if (!(perDayPercent < LOW_BELOW_PERCENT_PER_DAY)) {
            return (perDayPercent <= ELEVATED_UP_TO_PERCENT_PER_DAY) ?
                    new HealthVerdict(SayKt.say(Wording.DRAIN_ELEVATED), HealthTone.FAIR)
                    : new HealthVerdict(SayKt.say(Wording.DRAIN_HIGH), HealthTone.POOR);
        }
        return new HealthVerdict(SayKt.say(Wording.DRAIN_LOW), HealthTone.GOOD);
    }
}
