/*
 * Decides whether an imported energy figure is believable. It rejects values that are non-finite,
 * negative or above 500 kWh. For trips of at least 5 km it also rejects a consumption above 150
 * per 100 km, using the figure that Consumption.per100 computes.
 */
package dev.landarex.core.trips;

import dev.landarex.core.energy.Consumption;

public final class ImportedEnergyPlausibility {
    public static final double ABSOLUTE_CEILING_KWH = 500.0;
    public static final ImportedEnergyPlausibility INSTANCE = new ImportedEnergyPlausibility();
    public static final double PER_100_APPLIES_FROM_KM = 5.0;
    public static final double PER_100_CEILING = 150.0;

    private ImportedEnergyPlausibility() {
    }

    public static boolean isPlausible(double energyKwh, double distanceKm) {
        // NaN, the infinities and negatives fail here. The next test uses a strict greater-than,
        // so exactly 500 kWh still passes it.
        if (Double.isInfinite(energyKwh) || Double.isNaN(energyKwh) || energyKwh < 0.0d) {
            return false;
        }
        if (energyKwh > ABSOLUTE_CEILING_KWH) {
            return false;
        }
        // The per-100-km ceiling is only judged on trips long enough for it to mean something.
        if (!Double.isInfinite(distanceKm) && !Double.isNaN(distanceKm) && distanceKm >= PER_100_APPLIES_FROM_KM) {
            Double consumptionKwh100 = Consumption.INSTANCE.per100(energyKwh, distanceKm);
            // A null from per100 counts as plausible, and a figure of exactly 150 passes. A
            // non-finite distance or one under 5 km skips this block and returns true.
            return consumptionKwh100 == null || consumptionKwh100.doubleValue() <= PER_100_CEILING;
        }
        return true;
    }
}
