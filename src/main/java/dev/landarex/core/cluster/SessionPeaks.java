/*
 * Keeps the running drive, regen and top peaks of a session under the object's lock. offer folds
 * readings in, getCurrent returns each peak passed through tenth, and reset sets all three back to
 * null.
 */
package dev.landarex.core.cluster;

public final class SessionPeaks {
    private Double drive;
    private Double regen;
    private Double top;

    /**
     * A peak stays null until a finite reading arrives after construction or reset, and a null
     * peak is returned as null.
     */
    public final synchronized DashboardSession getCurrent() {
        Double tenth;
        Double drive = this.drive;
        Double driveTenth = drive != null ? Double.valueOf(DashboardScalesKt.tenth(drive.doubleValue())) : null;
        Double regen = this.regen;
        if (regen != null) {
            tenth = Double.valueOf(DashboardScalesKt.tenth(regen.doubleValue()));
        } else {
            tenth = null;
        }
        Double top = this.top;
        return new DashboardSession(driveTenth, tenth, top != null ? Double.valueOf(DashboardScalesKt.tenth(top.doubleValue())) : null);
    }

    // The signed reading raises the drive peak and lowers the regen peak; both start from zero.
    public final synchronized void offer(Double topReading, Double signed) {
        // NaN and infinite values are skipped. Otherwise, a first signed 12.5 gives drive 12.5 and
        // regen 0.0, and a later -3.0 then gives regen -3.0.
        if (signed != null && !signed.isInfinite() && !signed.isNaN()) {
            Double drive = this.drive;
            this.drive = Math.max(drive != null ? drive.doubleValue() : 0.0d, signed.doubleValue());
            Double regen = this.regen;
            this.regen = Math.min(regen != null ? regen.doubleValue() : 0.0d, signed.doubleValue());
        }
        // Top also starts from zero, so a negative first reading is stored as 0.0.
        if (topReading != null && !topReading.isInfinite() && !topReading.isNaN()) {
            Double top = this.top;
            this.top = Math.max(top != null ? top.doubleValue() : 0.0d, topReading.doubleValue());
        }
    }

    public final synchronized void reset() {
        this.drive = null;
        this.regen = null;
        this.top = null;
    }
}
