package dev.landarex.core.derived;

import kotlin.ranges.RangesKt;
import dev.landarex.core.energy.PackCapacity;
import dev.landarex.core.text.SayKt;
import dev.landarex.core.text.Wording;


/**
 * How much energy is left in the pack. Straight arithmetic from what is known — the charge level and
 * the usable capacity. A null or non-finite level, or no usable capacity, withholds.
 */
public final class EnergyLeft {

    public static final EnergyLeft INSTANCE = new EnergyLeft();

    private EnergyLeft() {}

    /** Usable kWh currently in the pack, or a [NotYet] that says what is missing. */
    public Gated<Double> kwh(Double soc, Double userKwh, Double modelKwh) {
        // Capacity is checked before charge level, so a missing capacity is reported even when the
        // level is missing too.
        Double capacity = PackCapacity.INSTANCE.effective(userKwh, modelKwh);
        if (capacity == null) return new Gated.NotYet(SayKt.say(Wording.ENERGY_LEFT_NEEDS_CAPACITY));
        if (soc == null || Double.isInfinite(soc) || Double.isNaN(soc))
            return new Gated.NotYet(SayKt.say(Wording.ENERGY_LEFT_NEEDS_CHARGE_LEVEL));
        // The level is clamped to 0–100 first: 50% of 60 kWh gives 30 kWh, and a reading of 105
        // counts as full.
        return new Gated.Available<>(RangesKt.coerceIn(soc.doubleValue(), 0.0, 100.0) * capacity / 100.0);
    }
}
