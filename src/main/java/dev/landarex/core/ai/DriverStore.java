/*
 * Loads and saves a DriverState; implementations decide where it is kept.
 */
package dev.landarex.core.ai;

public interface DriverStore {
    DriverState load();

    void save(DriverState driverState);
}
