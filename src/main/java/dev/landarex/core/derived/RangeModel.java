package dev.landarex.core.derived;

import kotlin.ranges.RangesKt;
import dev.landarex.core.energy.Consumption;
import dev.landarex.core.energy.PackCapacity;
import dev.landarex.core.text.Measure;
import dev.landarex.core.text.Say;
import dev.landarex.core.text.SayKt;
import dev.landarex.core.text.Wording;


import org.jetbrains.annotations.Nullable;

/**
 * Estimated range. Historical long-run rate and measured live rate are mixed by how much has been
 * driven this segment. Both rates are vetted by [dev.landarex.core.energy.Consumption], so a junk
 * reading cannot reach the arithmetic.
 */
public final class RangeModel {

    /** Below this much driven, trust the long-run rate; above it, trust the live segment more. */
    public static final double LIVE_WEIGHT_FLOOR_KM = 3.0;

    /**
     * The session length at which the live weight reaches its cap.
     */
    public static final double LIVE_WEIGHT_CEILING_KM = 25.0;

    /**
     * The live rate never gets more than half of the blend, however long the session.
     */
    public static final double LIVE_WEIGHT_MAX = 0.5;

    public static final RangeModel INSTANCE = new RangeModel();

    private RangeModel() {}

    /**
     * @param soc reported charge level, or null when the car has not said
     * @param userKwh owner-confirmed usable capacity
     * @param keepAliveReserveKwh pack energy held back for the always-on systems, in kWh; it is taken
     *     off the usable energy
     * @return the remaining-range figure with its shown reasoning, or null when the inputs cannot
     *     support one
     */
    public @Nullable RangeEstimate estimate(
            @Nullable Double soc,
            @Nullable Double userKwh,
            double keepAliveReserveKwh,
            double historicalEkm100,
            @Nullable Double liveEkm100,
            double sessionKm) {
        // An unknown charge level yields no estimate rather than an assumed one.
        if (soc == null) return null;
        // Only the owner-confirmed capacity is used here; no model default is consulted.
        Double cap = PackCapacity.INSTANCE.accept(userKwh);
        if (cap == null) return null;
        // Usable pack energy at this charge level, less the reserve. The reserve can never push the
        // usable amount below zero.
        double usableKwh = RangesKt.coerceAtLeast(soc / 100.0 * cap - keepAliveReserveKwh, 0.0);

        // Historical long-run rate. A rejected rate falls back to a neutral baseline.
        Double historicalVetted = Consumption.INSTANCE.accept(historicalEkm100);
        double historical = historicalVetted != null ? historicalVetted : 20.0;

        // Measured live rate should be consumption (positive, sane) — anything outside the band is
        // rejected, so the live weight stays at zero.
        Double liveVetted = Consumption.INSTANCE.accept(liveEkm100);
        boolean consumptionLive = liveVetted != null;
        // The weight applies only when a live rate passed vetting; otherwise the blend is purely
        // historical.
        double w = consumptionLive ? liveWeight(sessionKm) : 0.0;
        // Example: 14 km driven gives w = 0.25, so a live rate of 16 and a historical rate of 20
        // blend to 19.
        double blended = consumptionLive ? w * liveVetted + (1 - w) * historical : historical;

        // Guard against a 0/NaN rate reaching the divide.
        Double safeBlended = Consumption.INSTANCE.accept(blended);
        // A NaN sessionKm makes w and the blend NaN. That blend is rejected here, and 20 is used
        // in its place.
        double rateUsed = safeBlended != null ? safeBlended : 20.0;
        Double km = Consumption.INSTANCE.rangeKm(usableKwh, rateUsed);
        // rateUsed is always in band here, so null comes only from a non-finite usable amount,
        // such as a NaN charge level.
        if (km == null) return null;

        // A zero w with a live rate means the session was at or under the floor.
        Say.Words why =
                !consumptionLive
                        ? SayKt.say(Wording.RANGE_WHY_HISTORICAL_ONLY)
                        : (w == 0.0
                                ? SayKt.say(Wording.RANGE_WHY_SESSION_TOO_SHORT)
                                : SayKt.say(Wording.RANGE_WHY_PART_LIVE, new Say.Amount(w * 100, Measure.PERCENT)));
        return new RangeEstimate(km, rateUsed, usableKwh, why);
    }

    /**
     * The weight rises linearly from 0 at 3 km to 0.5 at 25 km. At or below the floor it is 0, and
     * at or above the ceiling it is 0.5.
     */
    public double liveWeight(double sessionKm) {
        if (sessionKm <= LIVE_WEIGHT_FLOOR_KM) return 0.0;
        if (sessionKm >= LIVE_WEIGHT_CEILING_KM) return LIVE_WEIGHT_MAX;
        return (sessionKm - LIVE_WEIGHT_FLOOR_KM)
                / (LIVE_WEIGHT_CEILING_KM - LIVE_WEIGHT_FLOOR_KM)
                * LIVE_WEIGHT_MAX;
    }
}
