/*
 * Interface whose single method returns an UpdateManager to whoever holds an implementation.
 */
package dev.landarex.update;

public interface UpdateManagerEntryPoint {
    UpdateManager updateManager();
}
