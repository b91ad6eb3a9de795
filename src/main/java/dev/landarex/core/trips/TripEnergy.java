/*
 * Works out the energy a trip used, together with where the figure came from. forTrip tries the
 * lifetime-counter rise first. If that gives nothing, it tries the state-of-charge drop multiplied
 * by the pack capacity, and otherwise returns TripEnergyResult's UNKNOWN. Each helper returns null
 * rather than throwing, and that null is what moves forTrip on to the next source.
 */
package dev.landarex.core.trips;

import dev.landarex.core.energy.PackCapacity;

public final class TripEnergy {
    public static final TripEnergy INSTANCE = new TripEnergy();

    private TripEnergy() {
    }

    public static Double counterDelta(Double counterKwhStart, Double counterKwhEnd) {
        if (counterKwhStart == null || counterKwhEnd == null || Double.isInfinite(counterKwhStart.doubleValue()) || Double.isNaN(counterKwhStart.doubleValue()) || Double.isInfinite(counterKwhEnd.doubleValue()) || Double.isNaN(counterKwhEnd.doubleValue())) {
            return null;
        }
        double deltaKwh = counterKwhEnd.doubleValue() - counterKwhStart.doubleValue();
        // Only a strictly positive rise counts. An equal or falling counter gives null, which
        // sends forTrip to the state-of-charge fallback. Example: 10 450.2 to 10 462.7 gives 12.5
        // kWh.
        if (deltaKwh > 0.0d) {
            return Double.valueOf(deltaKwh);
        }
        return null;
    }

    public static TripEnergyResult forTrip(Double counterStart, Double counterEnd, Double socStart, Double socEnd, Double packCapacityKwh) {
        Double counterKwh = counterDelta(counterStart, counterEnd);
        if (counterKwh != null) {
            return new TripEnergyResult(counterKwh, TripEnergySource.LIFETIME_COUNTER);
        }
        Double socKwh = socDrop(socStart, socEnd, packCapacityKwh);
        if (socKwh != null) {
            return new TripEnergyResult(socKwh, TripEnergySource.SOC_ESTIMATE);
        }
        return TripEnergyResult.Companion.getUNKNOWN();
    }

    public static Double socDrop(Double socStart, Double socEnd, Double packCapacityKwh) {
        if (socStart == null || socEnd == null) {
            return null;
        }
        // Null readings are rejected before the capacity is looked up, and a null from
        // PackCapacity.accept ends the calculation here.
        Double capacity = PackCapacity.INSTANCE.accept(packCapacityKwh);
        if (capacity == null) {
            return null;
        }
        if (Double.isInfinite(socStart.doubleValue()) || Double.isNaN(socStart.doubleValue()) || Double.isInfinite(socEnd.doubleValue()) || Double.isNaN(socEnd.doubleValue())) {
            return null;
        }
        double capacityKwh = capacity.doubleValue();
        double dropPercent = socStart.doubleValue() - socEnd.doubleValue();
        if (dropPercent <= 0.0d) {
            return null;
        }
        // State of charge is read in percent. Example: 80 to 65 with a 60 kWh pack gives a drop of
        // 15, so 0.15 × 60 = 9.0 kWh. No change or a rise returns null.
        return Double.valueOf((dropPercent / 100.0d) * capacityKwh);
    }
}
