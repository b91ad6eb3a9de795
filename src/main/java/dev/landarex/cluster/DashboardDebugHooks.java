package dev.landarex.cluster;

import dev.landarex.core.cluster.ClusterSettings;
import dev.landarex.core.cluster.DashboardFit;
import dev.landarex.core.cluster.DashboardSurface;

import kotlin.jvm.functions.Function1;

/**
 * Debug hooks for driving and inspecting the live dashboard page.
 */
public interface DashboardDebugHooks {
    /**
     * Runs a script inside the dashboard page.
     */
    void runInPage(String script);

    /**
     * Replays a fit decision for the given surface into the page.
     */
    void fitting(final DashboardSurface surface, final DashboardFit fit);

    /**
     * Applies a change to the dashboard settings.
     */
    void changeSettings(Function1<? super ClusterSettings, ClusterSettings> change);

    /**
     * Marks the dashboard as failed.
     */
    void failDashboard(String url);

    /**
     * Tears the dashboard page down and rebuilds it.
     */
    void recall();

    /**
     * Triggers the page's send action.
     */
    void send();
}
