package dev.landarex.core.present;

/**
 * Appearance anchors for the vehicle screen's pack-temperature gauge.
 */
public final class PackTemperature
{
    /** -20 °C */
    public static final double SCALE_FROM_C = -20.0;

    /** 60 °C */
    public static final double SCALE_TO_C = 60.0;

    /**
     * Start of the gauge's optimum interval (15-35 °C).
     */
    public static final double OPTIMAL_FROM_C = 15.0;

    /** 35 °C */
    public static final double OPTIMAL_TO_C = 35.0;

    /**
     * The optimum band of 15–35 °C lies inside the -20–60 °C scale.
     */
    public static final PackTemperature INSTANCE = new PackTemperature();

    private PackTemperature(){}
}
