package dev.landarex.core.present;

import dev.landarex.core.text.SayKt;
import dev.landarex.core.text.Wording;

/**
 * Colours and words the cell-balance spread. A large spread means cells drifted apart.
 *
 * Below [EXCELLENT_BELOW_MV] is GOOD, below [GOOD_BELOW_MV] is FAIR, anything above is POOR.
 */
public final class CellSpreadVerdict {
    /**
     * Below this many millivolts the spread is GOOD; exactly 20.0 is already FAIR.
     */
    public static final double EXCELLENT_BELOW_MV = 20.0;

    /** Below this many millivolts the spread is still acceptable. */
    public static final double GOOD_BELOW_MV = 50.0;

    public static final CellSpreadVerdict INSTANCE = new CellSpreadVerdict();

    private CellSpreadVerdict() {
    }

    /**
     * The verdict for one [spreadMv], or `null` while nothing is known to judge,
     * never green by default.
     */
    public final HealthVerdict of(Double spreadMv) {
        // Null, NaN and infinite all give no verdict rather than a green one.
        if (spreadMv == null || Double.isInfinite(spreadMv) || Double.isNaN(spreadMv)) {
            return null;
        }
        // The boundaries are exclusive from below. For example, 20.0 and 49.9 are FAIR, 50.0 is
        // POOR, and 19.9 is GOOD, as is any negative value.
        if (!(spreadMv < EXCELLENT_BELOW_MV)) {
            return (spreadMv < GOOD_BELOW_MV)
                    ? new HealthVerdict(SayKt.say(Wording.SPREAD_GOOD), HealthTone.FAIR)
                    : new HealthVerdict(SayKt.say(Wording.SPREAD_CHECK), HealthTone.POOR);
        }
        return new HealthVerdict(SayKt.say(Wording.SPREAD_EXCELLENT), HealthTone.GOOD);
    }
}
