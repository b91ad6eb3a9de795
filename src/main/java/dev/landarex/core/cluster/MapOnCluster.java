/*
 * Decides whether the map shows on the cluster: only when the map is on the cluster and navigation
 * is running.
 */
package dev.landarex.core.cluster;

public final class MapOnCluster {

    public static final MapOnCluster INSTANCE = new MapOnCluster();

    private MapOnCluster() {
    }

    public final boolean mapShown(boolean onTheCluster, boolean navigationIsRunning) {
        return onTheCluster && navigationIsRunning;
    }
}
