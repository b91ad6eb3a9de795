package dev.landarex.core.charging;

import dev.landarex.core.energy.PackCapacity;

import java.util.Arrays;

/**
 * How session energy is judged: the session counter is checked against an absolute band and,
 * when pack capacity is known, against the charge-level estimate.
 */
public final class ChargeEnergyRules {

    /** Upper edge of the ratio a counter reading may have against the charge-level estimate. */
    public static final double AGREEMENT_HIGH = 1.30;

    /** Lower edge of the agreement band. */
    public static final double AGREEMENT_LOW = 0.70;

    /** Largest counter reading taken as energy. */
    public static final double COUNTER_MAX_KWH = 200.0;

    /** Smallest counter reading taken as energy. */
    public static final double COUNTER_MIN_KWH = 0.5;

    /** Meter noise floor, in kWh. */
    public static final double NOISE_FLOOR_KWH = 0.05;

    public static final ChargeEnergyRules INSTANCE = new ChargeEnergyRules();

    private ChargeEnergyRules() {}

    /** Why a counter reading cannot be used, or null when it can be. */
    private String judgeCounter(double counterKwh, Double estimateKwh) {
        // Written as a negated range so that a NaN reading, which fails every comparison, is
        // rejected too.
        if (!(COUNTER_MIN_KWH <= counterKwh && counterKwh <= COUNTER_MAX_KWH)) {
            return "outside the 0.5-200 kWh band";
        }
        // With no estimate, or one at or below zero, the band is the only check.
        if (estimateKwh == null || estimateKwh <= 0.0) return null;
        double ratio = counterKwh / estimateKwh;
        // E.g. 30 kWh against a 25 kWh estimate is a ratio of 1.20 and passes; 40 against 25 is
        // 1.60 and fails.
        if (!(AGREEMENT_LOW <= ratio && ratio <= AGREEMENT_HIGH)) {
            return String.format("ratio %.2f", Arrays.copyOf(new Object[]{ratio}, 1));
        }
        return null;
    }

    /** Why the estimate was used instead of the counter. */
    private String rejectionNote(Double deltaKwh, Double counterKwh, double estimateKwh) {
        // When both are given, the delta is reported rather than the reset value.
        double counter = deltaKwh != null ? deltaKwh : counterKwh != null ? counterKwh : Double.NaN;
        if (Double.isNaN(counter)) return "no counter reading; charge-level estimate used";
        return String.format("counter said %.1f kWh against a %.1f kWh charge-level estimate; ",
                Arrays.copyOf(new Object[]{counter, estimateKwh}, 2))
                + "outside the agreement band, so the estimate wins";
    }

    /** Counter delta first, then the counter's current value, then the charge-level estimate. */
    public ChargeEnergyResult measure(Double counterStartKwh, Double counterEndKwh,
            Double startSocPct, Double endSocPct, Double packNominalKwh, Double packHealthPct) {
        Double packKwh = PackCapacity.INSTANCE.effective(packNominalKwh, packHealthPct);
        Double estimate = socEstimate(startSocPct, endSocPct, packKwh);

        // The delta is tried first, and the reset path runs only when the delta is missing or
        // rejected.
        Double delta = counterDelta(counterStartKwh, counterEndKwh);
        if (delta != null && judgeCounter(delta, estimate) == null) {
            // Without a charge-level estimate the delta rests on the absolute band alone.
            if (estimate == null) {
                return new ChargeEnergyResult(delta, ChargeEnergySource.SESSION_COUNTER_UNCHECKED, null,
                        "counter delta accepted on the absolute band alone; "
                                + "no pack capacity, so nothing to corroborate it with");
            }
            return new ChargeEnergyResult(delta, ChargeEnergySource.SESSION_COUNTER_DELTA, estimate,
                    "counter delta accepted");
        }

        // A counter that reset (or had no baseline) is judged on its current value.
        Double absolute = counterEndKwh != null
                && !Double.isInfinite(counterEndKwh) && !Double.isNaN(counterEndKwh)
                && counterEndKwh > 0
                && (counterStartKwh == null || counterEndKwh < counterStartKwh)
                ? counterEndKwh : null;
        // Only a counter that fell below its baseline, or has no baseline, reaches here. An
        // unchanged counter yields neither a delta nor this value. E.g. start 120 and end 18 give
        // 18.
        if (absolute != null && judgeCounter(absolute, estimate) == null) {
            if (estimate == null) {
                return new ChargeEnergyResult(absolute, ChargeEnergySource.SESSION_COUNTER_UNCHECKED, null,
                        "counter reset or had no baseline; its current value accepted "
                                + "on the absolute band alone, with no pack capacity to corroborate it");
            }
            return new ChargeEnergyResult(absolute, ChargeEnergySource.SESSION_COUNTER_ABSOLUTE, estimate,
                    "counter reset or had no baseline; its current value accepted");
        }

        // E.g. 20% to 80% on a 60 kWh pack gives 36. An 18 kWh reset value then has a ratio of
        // 0.50, so 36 is returned.
        if (estimate != null) {
            return new ChargeEnergyResult(estimate, ChargeEnergySource.SOC_ESTIMATE, estimate,
                    rejectionNote(delta, absolute, estimate));
        }
        // Both counter paths failed and there is no estimate, so the energy and the source are
        // both null.
        return new ChargeEnergyResult(null, null, null, "no usable measurement");
    }

    /** This session's counter difference, or null when an endpoint is missing or not finite,
        or the counter did not rise. */
    public Double counterDelta(Double counterStartKwh, Double counterEndKwh) {
        // Equal readings count as not rising and give null.
        if (counterStartKwh == null || counterEndKwh == null
                || Double.isInfinite(counterStartKwh) || Double.isNaN(counterStartKwh)
                || Double.isInfinite(counterEndKwh) || Double.isNaN(counterEndKwh)
                || counterEndKwh <= counterStartKwh) {
            return null;
        }
        return counterEndKwh - counterStartKwh;
    }

    /** Null when the percentage delta or the capacity is not there. */
    public Double socEstimate(Double startSocPct, Double endSocPct, Double packKwh) {
        if (startSocPct == null || endSocPct == null || packKwh == null
                || Double.isInfinite(startSocPct) || Double.isNaN(startSocPct)
                || Double.isInfinite(endSocPct) || Double.isNaN(endSocPct)) return null;
        double deltaPct = endSocPct - startSocPct;
        // A flat or falling charge level gives null, never zero or a negative amount.
        if (deltaPct <= 0) return null;
        return (deltaPct / 100.0) * packKwh;
    }
}
