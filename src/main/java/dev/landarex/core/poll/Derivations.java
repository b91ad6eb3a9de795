package dev.landarex.core.poll;

/**
 * Thin derivations beyond the raw readings. The car reports facts -
 * these turn them into an answer. All pure: no Android, no IO.
 */
public final class Derivations {
    /** BMS `chargingStatus` value for "charging". */
    public static final int BMS_CHARGING = 1;

    /** Gun state value from which the gun counts as connected. */
    public static final int GUN_CONNECTED_MIN = 2;

    /**
     * Stateless holder; the private constructor keeps this the only instance.
     */
    public static final Derivations INSTANCE = new Derivations();

    private Derivations() {
    }

    /**
     * Plugged-in / charging state from the gun latch and the BMS `chargingStatus`.
     *
     * "Plugged in" is read from the gun state alone; "charging" additionally
     * needs the BMS to report charging.
     */
    public final ChargeStatus chargeStatus(Integer gun, Integer bms) {
        // A null gun gives UNKNOWN whatever the BMS value is.
        if (gun == null) {
            // No gun value -> no evidence of anything: UNKNOWN, not "no".
            return ChargeStatus.UNKNOWN;
        }
        // Any value below 2 is not plugged in, including negative ones.
        if (gun < GUN_CONNECTED_MIN) {
            return ChargeStatus.NOT_PLUGGED_IN;
        }
        // A missing BMS value reads as not charging, not as unknown. For example, gun 2 with BMS
        // null gives PLUGGED_IN_NOT_CHARGING, and gun 3 with BMS 1 gives CHARGING.
        return bms != null && bms == BMS_CHARGING ? ChargeStatus.CHARGING : ChargeStatus.PLUGGED_IN_NOT_CHARGING;
    }

    /**
     * Rain derivation. Only when the wiper flag reads 1 is the rain sensor
     * consulted: a non-zero sensor value is [RainState.RAINING], zero is
     * [RainState.DRY]. Any other flag value, or an absent flag or sensor,
     * is [RainState.UNKNOWN]: no confirmed answer.
     *
     * @param wiperState The wiper flag (`vehicleRainState`).
     * @param rainState  The rain-sensor value (`rainSensorValue`), absent when not delivered.
     */
    public final RainState rain(Integer wiperState, Integer rainState) {
        // A flag of 0 is UNKNOWN, not DRY; only exactly 1 lets the sensor decide.
        if (wiperState == null || wiperState != 1) {
            return RainState.UNKNOWN;
        }
        if (rainState == null) {
            return RainState.UNKNOWN;
        }
        // Any non-zero value counts as rain, negative ones included.
        return rainState != 0 ? RainState.RAINING : RainState.DRY;
    }
}
