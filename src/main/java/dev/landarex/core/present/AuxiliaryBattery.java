package dev.landarex.core.present;

/**
 * Appearance thresholds for the vehicle screen's 12V auxiliary battery gauge.
 *
 * The voltage scale/gauge is framed to the battery's useful 10–16 V span
 * so the quantity is actually SEEN. Screen drawing conveniences, not validity limits.
 */
public final class AuxiliaryBattery {
    /** Lowest voltage the gauge draws. */
    public static final double SCALE_FROM_V = 10.0;

    /** Highest voltage the gauge draws. */
    public static final double SCALE_TO_V = 16.0;

    /** Below this = warning. */
    public static final double HEALTHY_FROM_V = 12.5;

    /** Above this = warning. */
    public static final double HEALTHY_TO_V = 14.7;

    /**
     * The healthy band 12.5–14.7 V sits inside the 10–16 V scale. VehicleCues.auxVoltage warns
     * strictly outside it, so 12.5 and 14.7 themselves are plain.
     */
    public static final AuxiliaryBattery INSTANCE = new AuxiliaryBattery();

    private AuxiliaryBattery() {
    }
}
