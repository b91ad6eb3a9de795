package dev.landarex.core.car;

/**
 * Status codes returned by the vehicle service.
 */
public final class VehicleStatus {
    private VehicleStatus() {}

    public static final VehicleStatus INSTANCE = new VehicleStatus();

    /**
     * PERMISSION_OR_STATE_GATE shares -10011 with Sentinel.WRONG_DIRECTION, so the number alone
     * cannot tell them apart.
     */
    public static final int OK                     = 0;
    /** Rejection by a permission or state gate. */
    public static final int PERMISSION_OR_STATE_GATE = -10011;
}
