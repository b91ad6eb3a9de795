package dev.landarex.core.present;

import dev.landarex.core.car.Envelopes;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kotlin.Pair;

/**
 * Warning cues and display precision for the vehicle board's live figures.
 */
public final class VehicleCues
{

    /**
     * Below this magnitude the battery power is shown with two decimals, otherwise one.
     */
    public static final double BATTERY_POWER_FINE_BELOW_KW = 10.0;

    /**
     * The cell-voltage axis never starts above this.
     */
    public static final double CELL_AXIS_FROM_V = 3.25;

    /**
     * The cell-voltage axis never ends below this.
     */
    public static final double CELL_AXIS_TO_V = 3.4;

    /** Room kept around the lowest and highest reading on the cell-voltage axis. */
    public static final double CELL_AXIS_MARGIN_V = 0.05;

    public static final VehicleCues INSTANCE = new VehicleCues();

    /** Full scale of the temperature gauges: the top of the drivetrain temperature envelope. */
    private static final double TEMP_FULL_SCALE_C = Envelopes.INSTANCE.getDRIVETRAIN_TEMP_C()
            .getEndInclusive().doubleValue();

    private VehicleCues() {}

    /** Warning when the voltage lies outside the healthy band; no reading gets no warning. */
    public final Cue auxVoltage(final Double voltage)
    {
        if (voltage == null) {
            return Cue.PLAIN;
        }
        return (voltage < AuxiliaryBattery.HEALTHY_FROM_V || voltage > AuxiliaryBattery.HEALTHY_TO_V) ? Cue.WARNING : Cue.PLAIN;
    }

    /**
     * The board's battery-power figure, rounded half-up to two decimals below
     * [BATTERY_POWER_FINE_BELOW_KW] and to one decimal otherwise.
     */
    public final ShownFigure batteryPower(final double kw)
    {
        // Precision is chosen before the finiteness check, so NaN and infinities report precision
        // 1.
        final int precision = Math.abs(kw) < BATTERY_POWER_FINE_BELOW_KW ? 2 : 1;
        // Non-finite values pass through unrounded, since BigDecimal cannot represent them.
        if (Double.isInfinite(kw) || Double.isNaN(kw)) {
            return new ShownFigure(kw, precision);
        }
        // BigDecimal.valueOf goes through the decimal string, so 2.675 rounds to 2.68. A value of
        // 9.996 keeps two decimals and shows as 10.00.
        final double r = BigDecimal.valueOf(kw).setScale(precision, RoundingMode.HALF_UP).doubleValue();
        // Adding 0.0 turns a negative zero into a plain zero.
        return new ShownFigure(r + 0.0, precision);
    }

    /**
     * The per-cell voltage axis: the fixed band, stretched with a margin
     * only when a reading falls outside it.
     */
    public final Pair cellScale(final double min, final double max)
    {
        // The axis only widens, and widens with a margin. For example, readings of 3.30–3.35 give
        // 3.25–3.40, while a minimum of 3.10 gives 3.05 for the start.
        return new Pair<>(Math.min(CELL_AXIS_FROM_V, min - CELL_AXIS_MARGIN_V), Math.max(CELL_AXIS_TO_V, max + CELL_AXIS_MARGIN_V));
    }

    /**
     * Warning only when the spread verdict is POOR.
     */
    public final Cue cellSpread(final Double spreadMv)
    {
        // Null, NaN or infinite spreads give no verdict and therefore PLAIN.
        HealthVerdict verdict = CellSpreadVerdict.INSTANCE.of(spreadMv);
        if ((verdict != null ? verdict.getTone() : null) == HealthTone.POOR) {
            return Cue.WARNING;
        }
        return Cue.PLAIN;
    }

    public final double getTEMP_FULL_SCALE_C(){
        return TEMP_FULL_SCALE_C;
    }
}
