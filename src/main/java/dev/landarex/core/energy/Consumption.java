package dev.landarex.core.energy;


import kotlin.ranges.RangesKt;
import org.jetbrains.annotations.Nullable;

/**
 * Consumption and range maths — going from an energy figure plus a distance to a rate, and from a pack
 * and a rate to a range. Every one of them guards its inputs: a value with nothing behind it, a distance
 * nothing was driven, a rate outside any sane driving — none of them is allowed to become an infinity.
 * They return *no figure* rather than a wrong one, which is what lets a caller show an honest "not
 * enough data yet" instead of a confident lie.
 */
public final class Consumption {

    /** A consumption rate above this is treated as a bad reading. */
    public static final double MAX_PLAUSIBLE_KWH_PER_100 = 100.0;

    /** A consumption rate below this is treated as a bad reading. */
    public static final double MIN_PLAUSIBLE_KWH_PER_100 = 3.0;

    public static final Consumption INSTANCE = new Consumption();

    private Consumption() {}

    /**
     * A consumption rate that the arithmetic can honestly multiply by, or null: it exists, is a number,
     * and sits in a band any real driving can produce.
     */
    public static @Nullable Double accept(@Nullable Double kwhPer100) {
        // The non-finite checks come first. The band check would also reject NaN, since every
        // comparison with NaN is false.
        if (kwhPer100 == null || Double.isInfinite(kwhPer100) || Double.isNaN(kwhPer100)) return null;
        // Both ends are inclusive: 3.0 and 100.0 pass, while 2.99 and 100.01 do not.
        if (!(MIN_PLAUSIBLE_KWH_PER_100 <= kwhPer100 && kwhPer100 <= MAX_PLAUSIBLE_KWH_PER_100)) return null;
        return kwhPer100;
    }

    /** Consumption over a span, or null: without a measured kilometre there is no honest rate. */
    public static @Nullable Double per100(@Nullable Double kwh, @Nullable Double km) {
        // A zero or negative distance yields null. A negative energy figure is not rejected and
        // gives a negative rate.
        if (kwh == null || km == null
                || Double.isInfinite(kwh) || Double.isNaN(kwh)
                || Double.isInfinite(km) || Double.isNaN(km)
                || km <= 0) return null;
        // Example: 9 kWh over 60 km is 15 kWh/100 km. No band check is done here; accept does
        // that.
        return kwh / km * 100.0;
    }

    /**
     * Remaining range, or null when either input is missing or not finite, or the rate is not
     * positive.
     */
    public static @Nullable Double rangeKm(@Nullable Double usableKwh, @Nullable Double ekm100) {
        if (usableKwh == null || ekm100 == null
                || Double.isInfinite(usableKwh) || Double.isNaN(usableKwh)
                || Double.isInfinite(ekm100) || Double.isNaN(ekm100)
                || ekm100 <= 0) return null;
        // Example: 30 kWh at 15 kWh/100 km gives 200 km. The clamp keeps a negative usable amount
        // from giving a negative range.
        return RangesKt.coerceAtLeast(usableKwh / ekm100 * 100, 0.0);
    }
}
