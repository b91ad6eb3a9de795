/*
 * Defines closed numeric ranges used as plausibility bounds for decoded readings, one per kind of
 * quantity, with units noted on each. Every range is built by the same helper and stored once as a
 * static field. The instance getters on INSTANCE return those same objects for property-style
 * access. A caller checks a decoded value with contains on the matching range, and both ends count
 * as inside.
 */
package dev.landarex.core.car;

import kotlin.ranges.RangesKt;
import kotlin.ranges.ClosedFloatingPointRange;

/**
 * Plausibility envelopes for decoded values.
 */
public final class Envelopes {
    private Envelopes() {}

    /**
     * Integer arguments such as range(0, 65000) widen to double, and rangeTo builds a closed
     * range. So 65000.0 lies inside INSULATION_KOHM, while 65000.5 and NaN do not.
     */
    private static ClosedFloatingPointRange<Double> range(double start, double endInclusive) {
        return RangesKt.rangeTo(start, endInclusive);
    }

    public static final Envelopes INSTANCE = new Envelopes();

    /** HV insulation in kiloohms. */
    public static final ClosedFloatingPointRange<Double> INSULATION_KOHM         = range(0, 65000);
    /** Motor / inverter / cooling temperature, degrees C. */
    public static final ClosedFloatingPointRange<Double> DRIVETRAIN_TEMP_C       = range(-39, 150);
    /** HV pack voltage, volts. */
    public static final ClosedFloatingPointRange<Double> HV_VOLTAGE_V            = range(0, 1000);
    /** BMS discharge power, kilowatts. */
    public static final ClosedFloatingPointRange<Double> BMS_DISCHARGE_KW        = range(0, 1000);
    /** Motor speed, rev/min. */
    public static final ClosedFloatingPointRange<Double> MOTOR_RPM               = range(-20000, 20000);
    /** A/C compressor power, watts. */
    public static final ClosedFloatingPointRange<Double> COMPRESSOR_W            = range(0, 20000);
    /** Tyre temperature, degrees C. */
    public static final ClosedFloatingPointRange<Double> TYRE_TEMP_C             = range(-50, 150);
    /** Resolved pedal travel, percent. */
    public static final ClosedFloatingPointRange<Double> PEDAL_PERCENT           = range(0, 100);
    /** BMS cell voltage, volts. */
    public static final ClosedFloatingPointRange<Double> CELL_VOLTAGE_V          = range(0.5, 6);
    /** 12V auxiliary battery voltage, volts. The floor excludes 0.0. */
    public static final ClosedFloatingPointRange<Double> AUX_VOLTAGE_V           = range(0.001, 20);
    /**
     * Both percent ranges include their ends: a decoded 100.0 passes and 100.5 fails. A 0.0 also
     * passes, unlike AUX_VOLTAGE_V, whose floor is 0.001.
     */
    public static final ClosedFloatingPointRange<Double> SOC_PERCENT             = range(0, 100);
    public static final ClosedFloatingPointRange<Double> SOH_PERCENT             = range(0, 100);
    /** Vehicle speed, km/h. */
    public static final ClosedFloatingPointRange<Double> SPEED_KMH              = range(0, 400);
    /** Odometer, km. */
    public static final ClosedFloatingPointRange<Double> ODOMETER_KM             = range(0, 2000000);

    /**
     * Each getter hands back the shared static range, not a copy, so every caller checks against
     * the same bounds.
     */
    public final ClosedFloatingPointRange<Double> getAUX_VOLTAGE_V() {
        return AUX_VOLTAGE_V;
    }

    public final ClosedFloatingPointRange<Double> getBMS_DISCHARGE_KW() {
        return BMS_DISCHARGE_KW;
    }

    public final ClosedFloatingPointRange<Double> getCELL_VOLTAGE_V() {
        return CELL_VOLTAGE_V;
    }

    public final ClosedFloatingPointRange<Double> getCOMPRESSOR_W() {
        return COMPRESSOR_W;
    }

    public final ClosedFloatingPointRange<Double> getDRIVETRAIN_TEMP_C() {
        return DRIVETRAIN_TEMP_C;
    }

    public final ClosedFloatingPointRange<Double> getHV_VOLTAGE_V() {
        return HV_VOLTAGE_V;
    }

    public final ClosedFloatingPointRange<Double> getINSULATION_KOHM() {
        return INSULATION_KOHM;
    }

    /**
     * MOTOR_RPM is the only range centred on zero, so a reading of -1500 passes while -20001
     * fails.
     */
    public final ClosedFloatingPointRange<Double> getMOTOR_RPM() {
        return MOTOR_RPM;
    }

    public final ClosedFloatingPointRange<Double> getODOMETER_KM() {
        return ODOMETER_KM;
    }

    public final ClosedFloatingPointRange<Double> getPEDAL_PERCENT() {
        return PEDAL_PERCENT;
    }

    public final ClosedFloatingPointRange<Double> getSOC_PERCENT() {
        return SOC_PERCENT;
    }

    public final ClosedFloatingPointRange<Double> getSOH_PERCENT() {
        return SOH_PERCENT;
    }

    public final ClosedFloatingPointRange<Double> getSPEED_KMH() {
        return SPEED_KMH;
    }

    /**
     * Tyre temperature reaches down to -50, below the -39 floor of DRIVETRAIN_TEMP_C. A reading of
     * -45 therefore passes here but would fail the drivetrain check.
     */
    public final ClosedFloatingPointRange<Double> getTYRE_TEMP_C() {
        return TYRE_TEMP_C;
    }
}
