package dev.landarex.core.present;

/**
 * Appearance thresholds for the vehicle screen's per-cell voltage gauge.
 * Both only frame the quantity. Screen drawing conveniences.
 */
public final class CellVoltage {
    /** Lowest voltage the gauge draws. */
    public static final double SCALE_FROM_V = 2.5;

    /** Highest voltage the gauge draws. */
    public static final double SCALE_TO_V = 4.25;

    /**
     * Scale spans 1.75 V; keep SCALE_FROM_V below SCALE_TO_V.
     */
    public static final CellVoltage INSTANCE = new CellVoltage();

    private CellVoltage() {
    }
}
