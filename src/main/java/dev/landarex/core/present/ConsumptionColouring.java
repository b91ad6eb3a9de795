package dev.landarex.core.present;

/**
 * Bands a consumption figure against an expected one.
 *
 * A figure counts as TYPICAL within 10% of the expected one.
 */
public final class ConsumptionColouring {
    /** The relative spread around the expected figure that still counts as typical. */
    public static final double SPREAD = 0.1;

    public static final ConsumptionColouring INSTANCE = new ConsumptionColouring();

    private ConsumptionColouring() {
    }

    /**
     * The band for an actual figure [ratio] judged against an [expected] one, or
     * [ConsumptionBand.UNKNOWN] when either is unknown or [expected] is not positive.
     */
    public final ConsumptionBand band(Double ratio, Double expected) {
        // Rejects null, NaN and infinite values on either side, and an expected figure of zero or
        // below, which also keeps the bands meaningful.
        boolean valid = ratio != null && !Double.isInfinite(ratio) && !Double.isNaN(ratio) && expected != null && !Double.isInfinite(expected) && !Double.isNaN(expected) && expected > 0.0 ;
        if (!valid) {
            return ConsumptionBand.UNKNOWN;
        }
        double x = ratio;
        double e = expected;
        final ConsumptionBand result;
        // The band edges are ±10% of expected and inclusive for TYPICAL. For example, with
        // expected 20, below about 18 is LOW, above about 22 is HIGH, and 18–22 is TYPICAL.
        if (x < e * 0.9) {
            result = ConsumptionBand.LOW;
        } else {
            result = (x > e * 1.1) ? ConsumptionBand.HIGH : ConsumptionBand.TYPICAL;
        }
        return result;
    }


}
