package dev.landarex.core.car;

/**
 * The vehicle service's servicemanager name on the DiLink side.
 */
public final class VehicleService {
    private VehicleService() {}

    public static final VehicleService INSTANCE = new VehicleService();

    /**
     * The servicemanager lookup key, matched exactly as written.
     */
    public static final String DILINK_NAME = "autoservice";
}
