package dev.landarex.service;

/** Control surface for the [IgnitionService]. */
public interface IgnitionServiceControl {
    /** Starts the service. */
    void startService();

    /** Stops the service. */
    void stopService();
}
